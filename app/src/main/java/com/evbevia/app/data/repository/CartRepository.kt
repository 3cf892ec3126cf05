/*
 * Wraps the cart endpoints of PharmaApiService and maps their DTOs into CartItem models. Every
 * operation first calls authRepository.bootstrapSession and then the API, all inside runCatching,
 * so exceptions become a failed Result or, in getCart, an empty list. Update and remove try the
 * current endpoint first and fall back to legacy endpoints, returning the full cart list the
 * server sends back. Add returns only the single added item.
 */
package com.evbevia.app.data.repository

import com.evbevia.app.R
import com.evbevia.app.data.remote.PharmaApiService
import com.evbevia.app.data.remote.dto.CartAddRequestDto
import com.evbevia.app.data.remote.dto.CartUpdateRequestDto
import com.evbevia.app.domain.model.CartItem
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CartRepository @Inject constructor(
    private val api: PharmaApiService,
    private val authRepository: AuthRepository
) {
    /**
     * Any exception, including one from bootstrapSession, yields an empty list, so callers cannot
     * tell a failure from an empty cart.
     */
    suspend fun getCart(): List<CartItem> = runCatching {
        authRepository.bootstrapSession()
        api.getCart().items.map { item ->
            CartItem(
                id = item.id,
                name = sanitizeCartName(item.name),
                price = item.price,
                quantity = item.quantity,
                image = resolveImageUrl(item.image)
            )
        }
    }.getOrDefault(emptyList())

    suspend fun addToCart(productId: String, quantity: Int = 1): Result<CartItem> = runCatching {
        authRepository.bootstrapSession()
        val response = api.addToCart(CartAddRequestDto(productId = productId, quantity = quantity))
        // A response with success false becomes a failed Result carrying the server message, or
        // the localized fallback text when message is null.
        if (!response.success) {
            throw Exception(response.message ?: uiText(R.string.add_cart_failed, "Could not add to cart"))
        }
        // Even when success is true, a null item makes the Result a failure.
        response.item?.let { item ->
            CartItem(
                id = item.id,
                name = item.name,
                price = item.price,
                quantity = item.quantity,
                image = item.image
            )
        } ?: throw Exception(uiText(R.string.invalid_response, "Invalid response"))
    }

    /**
     * Example: if the current endpoint returns success false with no items and the legacy call
     * then throws, the legacy endpoint is called a second time after a fresh bootstrapSession, and
     * that second outcome is what the caller receives.
     */
    suspend fun updateCartQuantity(productId: String, quantity: Int): Result<List<CartItem>> {
        val modernResult = runCatching {
            authRepository.bootstrapSession()
            val response = api.updateCartItem(productId, CartUpdateRequestDto(quantity))
            // An unsuccessful response without items falls back to the legacy endpoint
            if (!response.success && response.items.isEmpty()) {
                val legacy = api.updateCartItemLegacy(productId, quantity)
                legacy.items.map {
                    CartItem(it.id, sanitizeCartName(it.name), it.price, it.quantity, resolveImageUrl(it.image))
                }
            } else {
                // When success is false but items is non-empty, those items are still returned as
                // the new cart.
                response.items.map {
                    CartItem(it.id, sanitizeCartName(it.name), it.price, it.quantity, resolveImageUrl(it.image))
                }
            }
        }
        if (modernResult.isSuccess) return modernResult
        // On any failure, refresh the session and retry via the legacy endpoint
        return runCatching {
            authRepository.bootstrapSession()
            api.updateCartItemLegacy(productId, quantity)
                .items
                .map { item -> CartItem(item.id, sanitizeCartName(item.name), item.price, item.quantity, resolveImageUrl(item.image)) }
        }
    }

    /**
     * Uses the same two-stage fallback as updateCartQuantity and returns the cart list after
     * removal.
     */
    suspend fun removeFromCart(productId: String): Result<List<CartItem>> {
        val modernResult = runCatching {
            authRepository.bootstrapSession()
            val response = api.removeFromCart(productId)
            // An unsuccessful response without items falls back to the legacy endpoint
            if (!response.success && response.items.isEmpty()) {
                val legacy = api.removeFromCartLegacy(productId)
                legacy.items.map {
                    CartItem(it.id, sanitizeCartName(it.name), it.price, it.quantity, resolveImageUrl(it.image))
                }
            } else {
                response.items.map {
                    CartItem(it.id, sanitizeCartName(it.name), it.price, it.quantity, resolveImageUrl(it.image))
                }
            }
        }
        if (modernResult.isSuccess) return modernResult
        // On any failure, refresh the session and retry via the legacy endpoint
        return runCatching {
            authRepository.bootstrapSession()
            api.removeFromCartLegacy(productId)
                .items
                .map { item -> CartItem(item.id, sanitizeCartName(item.name), item.price, item.quantity, resolveImageUrl(item.image)) }
        }
    }
}
