/*
 * Fetches orders from the remote API, bootstrapping the auth session before each call and mapping
 * responses to domain orders.
 */
package com.evbevia.app.data.repository

import com.evbevia.app.data.remote.PharmaApiService
import com.evbevia.app.domain.model.Order
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OrderRepository @Inject constructor(
    private val api: PharmaApiService,
    private val authRepository: AuthRepository,
) {
    suspend fun getOrders(): List<Order> = runCatching {
        authRepository.bootstrapSession()
        api.getOrders().orders.map { it.toDomain() }
    }.getOrElse { emptyList() }

    /**
     * Any failure, including in session bootstrap, yields null rather than the empty list
     * getOrders returns.
     */
    suspend fun getOrderDetail(orderId: String): Order? = runCatching {
        authRepository.bootstrapSession()
        api.getOrderDetail(orderId).toDomain()
    }.getOrNull()
}
