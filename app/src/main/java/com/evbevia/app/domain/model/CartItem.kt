package com.evbevia.app.domain.model

/** One cart line; id is the product id. */
data class CartItem(
    val id: String,
    val name: String,
    val price: Double,
    val quantity: Int,
    val image: String
)
