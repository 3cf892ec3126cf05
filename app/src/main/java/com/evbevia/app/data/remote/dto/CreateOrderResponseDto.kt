/*
 * Holds the decoded reply to an order-creation request, carrying the payment details (amounts,
 * deposit address, network, block-explorer link) plus a success flag and optional message and
 * code.
 */
package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderResponseDto(
    val success: Boolean = false,
    val message: String? = null,
    val code: String? = null,
    @SerialName("order_id") val orderId: String = "",
    val status: String = "",
    @SerialName("status_display") val statusDisplay: String = "",
    @SerialName("amount_usd") val amountUsd: Double = 0.0,
    @SerialName("amount_crypto") val amountCrypto: Double = 0.0,
    val currency: String = "",
    val network: String = "",
    @SerialName("deposit_address") val depositAddress: String = "",
    val items: List<CheckoutItemDto> = emptyList(),
    @SerialName("explorer_name") val explorerName: String = "",
    @SerialName("explorer_address_url") val explorerAddressUrl: String = "",
    val mode: String = "ORDER",
    @SerialName("payment_type") val paymentType: String = "ORDER",
)
