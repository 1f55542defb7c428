/*
 * Each call returns a Retrofit Response, so a non-2xx reply arrives as an unsuccessful Response
 * with its status code rather than as an exception.
 */
package com.lanmedex.miorders.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * WooCommerce REST API. Every call takes an absolute URL built from the configured store URL.
 */
interface WooCommerceApi {
    /**
     * perPage and page are appended to the given URL as query parameters.
     */
    @GET
    suspend fun getOrders(
        @Url url: String,
        @Query("per_page") perPage: Int,
        @Query("page") page: Int
    ): Response<List<OrderDto>>

    @GET
    suspend fun getOrder(@Url url: String): Response<OrderDto>

    @PUT
    suspend fun updateOrder(@Url url: String, @Body updates: Map<String, String>): Response<OrderDto>

    /**
     * Only this call takes an Authorization header, and its value comes from the caller.
     */
    @POST
    suspend fun notifyProcessingOrder(
        @Url url: String,
        @Header("Authorization") authorization: String,
        @Body credentials: Map<String, String>
    ): Response<Unit>
}
