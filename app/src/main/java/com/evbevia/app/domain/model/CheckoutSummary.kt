package com.evbevia.app.domain.model

/** mode is "ORDER", "WALLET" (wallet charge) or "SHIPPING" (shipping fee of shippingOrderId). */
data class CheckoutSummary(
    val items: List<CartItem>,
    val totalUsd: Double,
    val subtotalUsd: Double,
    val discountUsd: Double,
    val hasAddress: Boolean,
    val addressRequired: Boolean,
    val userAddress: String,
    val options: List<CryptoPayOption>,
    val cardToCardEnabled: Boolean,
    val bankCardNumber: String,
    val bankName: String,
    val cardHolderName: String,
    val message: String?,
    val mode: String,
    val coupon: AppliedCoupon?,
    val walletBalance: Double,
    val shippingOrderId: String?
)
