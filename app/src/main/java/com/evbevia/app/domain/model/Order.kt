/*
 * Holds one order as an immutable value, its lines kept as OrderItemLine entries.
 */
package com.evbevia.app.domain.model

/**
 * Only the first five fields are required; the rest default to empty, zero or false.
 */
data class Order(
    val orderId: String,
    val status: String,
    val amountUsd: Double,
    val currency: String,
    val createdAt: String,
    val statusDisplay: String = "",
    val trackingCode: String = "",
    val items: List<OrderItemLine> = emptyList(),
    val itemsCount: Int = 0,
    val shippingAddress: String = "",
    val shippingFee: Double = 0.0,
    val shippingFeePaid: Boolean = false,
    val needsShippingPayment: Boolean = false,
    val depositAddress: String = "",
    val note: String = "",
    val canContinuePayment: Boolean = false,
    val explorerAddressUrl: String = ""
)
