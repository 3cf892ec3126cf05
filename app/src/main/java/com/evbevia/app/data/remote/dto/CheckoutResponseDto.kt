/*
 * Models a checkout reply as one serializable data class holding items, USD totals, address state,
 * payment options, coupon and wallet balance, with @SerialName mapping snake_case JSON keys.
 */
package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode a reply that omits any key;
 * for example, a body holding only success and message yields mode ORDER, zero totals and empty
 * lists.
 */
@Serializable
data class CheckoutResponseDto(
    val success: Boolean = false,
    val message: String? = null,
    val mode: String = "ORDER",
    val items: List<CheckoutItemDto> = emptyList(),
    @SerialName("subtotal_usd")        val subtotalUsd: Double = 0.0,
    @SerialName("discount_usd")        val discountUsd: Double = 0.0,
    @SerialName("total_usd")           val totalUsd: Double = 0.0,
    @SerialName("currency_fiat")       val currencyFiat: String = "USD",
    @SerialName("has_address")         val hasAddress: Boolean = false,
    @SerialName("address_required")    val addressRequired: Boolean = false,
    @SerialName("user_address")        val userAddress: String = "",
    val options: List<CryptoPayOptionDto> = emptyList(),
    @SerialName("card_to_card_enabled") val cardToCardEnabled: Boolean = false,
    @SerialName("bank_card")           val bankCard: BankCardDto? = null,
    val coupon: CouponDto? = null,
    @SerialName("wallet_balance")      val walletBalance: Double = 0.0,
    @SerialName("shipping_order_id")   val shippingOrderId: String? = null,
)
