/*
 * Holds one product's detail as an immutable value: names, price, review summary, stock state and
 * related products.
 */
package com.evbevia.app.domain.model

/**
 * Fields from stockQuantity onward have defaults, so callers may omit them; inStock then defaults
 * to true while stockQuantity is 0.
 */
data class ProductDetail(
    val id: String,
    val name: String,
    val nameEn: String,
    val nameFa: String,
    val description: String,
    val price: Double,
    val image: String,
    val group: String,
    val groupName: String,
    val reviewCount: Int,
    val reviewAvg: Double,
    val relatedProducts: List<Product>,
    val stockQuantity: Int = 0,
    val inStock: Boolean = true,
    val expiryDate: String = "",
    val categories: List<Category> = emptyList(),
    val metadata: Map<String, String> = emptyMap()
)
