package com.evbevia.app.data.local

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.Upsert

@Dao
interface ProductDao {
    @Query("SELECT COUNT(*) FROM products")
    suspend fun count(): Int

    @Query("DELETE FROM products")
    suspend fun clearAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<ProductEntity>)

    @Query("SELECT * FROM products WHERE groupSlug = :group")
    suspend fun getByGroup(group: String): List<ProductEntity>

    @Query("SELECT * FROM products")
    suspend fun getAll(): List<ProductEntity>

    /** Matches the name in any of the three stored languages. */
    @Query(
        "SELECT * FROM products WHERE name LIKE '%' || :query || '%' " +
            "OR nameEn LIKE '%' || :query || '%' OR nameFa LIKE '%' || :query || '%'"
    )
    suspend fun searchLocal(query: String): List<ProductEntity>

    @Query("SELECT * FROM products WHERE id = :id")
    suspend fun getById(id: String): ProductEntity?
}

@Dao
interface FavoriteDao {
    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE productId = :productId)")
    suspend fun isFavorite(productId: String): Boolean

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun add(entity: FavoriteEntity)

    @Query("DELETE FROM favorites WHERE productId = :productId")
    suspend fun remove(productId: String)

    /** Newest first. */
    @Query("SELECT productId FROM favorites ORDER BY addedAt DESC")
    suspend fun getAllIds(): List<String>
}

@Dao
interface RecentlyViewedDao {
    @Upsert
    suspend fun upsert(entity: RecentlyViewedEntity)

    /** Keeps the newest [keep] entries. */
    @Query(
        "DELETE FROM recently_viewed WHERE productId NOT IN " +
            "(SELECT productId FROM recently_viewed ORDER BY viewedAt DESC LIMIT :keep)"
    )
    suspend fun trim(keep: Int)

    /** Newest first. */
    @Query("SELECT productId FROM recently_viewed ORDER BY viewedAt DESC LIMIT :limit")
    suspend fun getRecentIds(limit: Int): List<String>

    @Query("DELETE FROM recently_viewed")
    suspend fun clearAll()
}

@Database(entities = [ProductEntity::class, FavoriteEntity::class, RecentlyViewedEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun productDao(): ProductDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun recentlyViewedDao(): RecentlyViewedDao
}
