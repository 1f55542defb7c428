/*
 * Robolectric uses this class in place of MiOrdersApplication because its name is the app class's
 * name with a Test prefix. At each test's start it resets cached singletons and installs the
 * manifest's providers. Only then does it run the app's own onCreate, which needs Firebase set up.
 */
package com.lanmedex.miorders

import android.content.ContentProvider
import android.content.pm.PackageManager
import com.google.firebase.FirebaseApp

/**
 * The host's part that Robolectric 4.18.1 leaves out (robolectric#8461): a device installs the
 * manifest's content providers (FirebaseInitProvider) before Application.onCreate, and starts
 * each process with fresh statics. Robolectric keeps statics across tests in one sandbox, so the
 * previous test's FirebaseApp and DataStore singletons are dropped first.
 */
class TestMiOrdersApplication : MiOrdersApplication() {
    override fun onCreate() {
        FirebaseApp.clearInstancesForTest()
        for (owner in listOf("com.lanmedex.miorders.data.settings.AppSettingsKt", "com.lanmedex.miorders.data.settings.PrinterPreferencesKt")) {
            // Fields ending in $delegate hold the top-level property delegates, and setting each
            // one's INSTANCE field to null drops the store it cached.
            for (field in Class.forName(owner).declaredFields.filter { it.name.endsWith("\$delegate") }) {
                field.isAccessible = true
                val delegate = field.get(null)
                delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
            }
        }
        // Providers with a higher initOrder are created first, the order Android uses.
        val providers = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS)
            .providers.orEmpty().sortedByDescending { it.initOrder }
        for (info in providers) {
            (Class.forName(info.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(this, info)
        }
        super.onCreate()
    }
}
