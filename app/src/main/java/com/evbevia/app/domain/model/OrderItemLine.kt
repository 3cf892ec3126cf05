/*
 * Describes one order line: a named product, its count and per-unit price.
 */
package com.evbevia.app.domain.model

data class OrderItemLine(
    val name: String,
    val quantity: Int,
    val unitPrice: Double
)
