/*
 * Models one order payload for kotlinx.serialization, mapping its snake_case keys onto camelCase
 * properties through SerialName.
 */
package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload that omits any key still decodes: missing strings
 * become empty, numbers zero and flags false, except success, which becomes true, and items
 * becomes an empty list.
 */
@Serializable
data class OrderDto(
    val success: Boolean = true,
    @SerialName("order_id") val orderId: String = "",
    val status: String = "",
    @SerialName("status_display") val statusDisplay: String = "",
    @SerialName("amount_usd") val amountUsd: Double = 0.0,
    val currency: String = "",
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("tracking_code") val trackingCode: String = "",
    val items: List<OrderItemDto> = emptyList(),
    @SerialName("items_count") val itemsCount: Int = 0,
    @SerialName("shipping_address") val shippingAddress: String = "",
    val note: String = "",
    @SerialName("deposit_address") val depositAddress: String = "",
    @SerialName("shipping_fee") val shippingFee: Double = 0.0,
    @SerialName("shipping_fee_paid") val shippingFeePaid: Boolean = false,
    @SerialName("needs_shipping_payment") val needsShippingPayment: Boolean = false,
    @SerialName("can_continue_payment") val canContinuePayment: Boolean = false,
    @SerialName("explorer_address_url") val explorerAddressUrl: String = "",
)
