/*
 * Starts the main activity under Robolectric with no store saved and walks the first screens. It
 * checks that the In progress list shows, that a refresh asks for a store URL instead of loading,
 * and that Settings opens with its server section.
 */
package com.lanmedex.miorders

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun orderListAsksForTheStoreWhenNoneIsConfigured() {
        rule.onNodeWithText("In progress").assertExists()
        // With no store configured, the refresh has nothing to call, so the list shows the
        // configuration hint as its message.
        rule.onNodeWithContentDescription("Refresh").performClick()
        rule.onNodeWithText("Configure store URL in Settings").assertExists()
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithText("Settings").assertExists()
        rule.onNodeWithText("WooCommerce server").assertExists()
    }
}
