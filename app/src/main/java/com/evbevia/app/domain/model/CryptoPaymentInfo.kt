/*
 * Plain value holder for one order's payment state; only message has a default, so every other
 * field must be passed.
 */
package com.evbevia.app.domain.model

data class CryptoPaymentInfo(
    val orderId: String,
    val status: String,
    val statusDisplay: String,
    val amountUsd: Double,
    val amountCrypto: Double,
    val currency: String,
    val network: String,
    val depositAddress: String,
    val items: List<OrderItemLine>,
    val message: String? = null,
    val explorerName: String,
    val explorerAddressUrl: String,
    val mode: String
)
