/*
 * Holds one payment's details decoded by kotlinx.serialization from JSON whose snake_case keys are
 * mapped to camelCase properties through @SerialName.
 */
package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes to false, null, an empty string, 0.0 or
 * an empty item list instead of failing, while mode and paymentType both fall back to "ORDER".
 */
@Serializable
data class PaymentDetailDto(
    val success: Boolean = false,
    val message: String? = null,
    @SerialName("order_id") val orderId: String = "",
    val status: String = "",
    @SerialName("status_display") val statusDisplay: String = "",
    @SerialName("amount_usd") val amountUsd: Double = 0.0,
    @SerialName("amount_crypto") val amountCrypto: Double = 0.0,
    val currency: String = "",
    val network: String = "",
    @SerialName("deposit_address") val depositAddress: String = "",
    @SerialName("created_at") val createdAt: String = "",
    val items: List<OrderItemDto> = emptyList(),
    @SerialName("explorer_name") val explorerName: String = "",
    @SerialName("explorer_address_url") val explorerAddressUrl: String = "",
    val mode: String = "ORDER",
    @SerialName("payment_type") val paymentType: String = "ORDER"
)
