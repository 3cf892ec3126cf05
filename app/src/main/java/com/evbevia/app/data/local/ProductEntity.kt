package com.evbevia.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A product of the cached catalog; syncedAt is when the sync that stored it ran. */
@Entity(tableName = "products")
data class ProductEntity(
    @PrimaryKey val id: String,
    val name: String,
    val nameEn: String,
    val nameFa: String,
    val price: Double,
    val image: String,
    val groupSlug: String,
    val stockQuantity: Int,
    val inStock: Boolean,
    val expiryDate: String,
    val syncedAt: Long
)

@Entity(tableName = "favorites")
data class FavoriteEntity(
    @PrimaryKey val productId: String,
    val addedAt: Long = System.currentTimeMillis()
)

@Entity(tableName = "recently_viewed")
data class RecentlyViewedEntity(
    @PrimaryKey val productId: String,
    val viewedAt: Long
)
