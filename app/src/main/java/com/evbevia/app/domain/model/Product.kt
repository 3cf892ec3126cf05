/*
 * Holds one catalog product as an immutable value.
 */
package com.evbevia.app.domain.model

/**
 * Only id, name, price and image must be given; inStock defaults to true separately from
 * stockQuantity.
 */
data class Product(
    val id: String,
    val name: String,
    val nameEn: String = "",
    val nameFa: String = "",
    val price: Double,
    val image: String,
    val group: String = "",
    val stockQuantity: Int = 0,
    val inStock: Boolean = true,
    val expiryDate: String = ""
)
