package com.lanmedex.miorders.di

import com.lanmedex.miorders.data.api.WooCommerceApi
import com.lanmedex.miorders.data.settings.ApiConfigHolder
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideOkHttpClient(holder: ApiConfigHolder): OkHttpClient {
        // BODY level logs full request and response bodies. The consumer_key and consumer_secret
        // values are masked wherever they appear (the response line's URL, the notify body) and
        // the Authorization header is redacted, so the credentials never reach the log.
        val credentialValue = Regex("(consumer_(?:key|secret)\\W+)[^&\"\\s]+")
        val logging = HttpLoggingInterceptor { message ->
            HttpLoggingInterceptor.Logger.DEFAULT.log(message.replace(credentialValue, "$1██"))
        }.apply {
            level = HttpLoggingInterceptor.Level.BODY
            redactHeader("Authorization")
        }
        return OkHttpClient.Builder()
            // Logs the request before the credentials are appended
            .addInterceptor(logging)
            // Appends the consumer credentials as query parameters
            .addInterceptor { chain ->
                val originalRequest = chain.request()
                // Read on every request, so credential changes apply without rebuilding the
                // client.
                val key = holder.consumerKey
                val secret = holder.consumerSecret
                // Both must be present; with either one blank, the request is sent unchanged.
                if (key.isNotBlank() && secret.isNotBlank()) {
                    val url = originalRequest.url.newBuilder()
                        .addQueryParameter("consumer_key", key)
                        .addQueryParameter("consumer_secret", secret)
                        .build()
                    chain.proceed(originalRequest.newBuilder().url(url).build())
                } else {
                    chain.proceed(originalRequest)
                }
            }
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient): Retrofit {
        // Retrofit.Builder.build throws without a base URL; relative endpoint paths resolve
        // against this host.
        val placeholderBaseUrl = "https://placeholder.invalid/" // Required by Retrofit; placeholder only
        return Retrofit.Builder()
            .baseUrl(placeholderBaseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @Provides
    @Singleton
    fun provideWooCommerceApi(retrofit: Retrofit): WooCommerceApi {
        return retrofit.create(WooCommerceApi::class.java)
    }
}
