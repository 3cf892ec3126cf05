/*
 * Builds and serves the local product catalog, and answers product, search, review, favorite and
 * recently-viewed queries. syncCatalog fills the product table from the paged mobile API when the
 * probe reports it available, then tops up from an offline dump, concurrent seed searches and
 * sitemap ids looked up one at a time by search, and finally replaces the whole table. Reads that
 * need the network try the API first and fall back to the local table or to search results. A
 * shared mutex serializes syncs, and preferences hold the last sync time and language that
 * needsSync compares against.
 */
package com.evbevia.app.data.repository

import com.evbevia.app.R
import com.evbevia.app.data.local.FavoriteDao
import com.evbevia.app.data.local.FavoriteEntity
import com.evbevia.app.data.local.PreferencesManager
import com.evbevia.app.data.local.ProductDao
import com.evbevia.app.data.local.RecentlyViewedDao
import com.evbevia.app.data.local.RecentlyViewedEntity
import com.evbevia.app.data.remote.CatalogSearchSeeds
import com.evbevia.app.data.remote.MobileApiProbe
import com.evbevia.app.data.remote.PharmaApiService
import com.evbevia.app.data.remote.SitemapCatalogHelper
import com.evbevia.app.data.remote.dto.ProductSummaryDto
import com.evbevia.app.data.remote.dto.ReviewDto
import com.evbevia.app.domain.model.MedicineGroup
import com.evbevia.app.domain.model.Product
import com.evbevia.app.domain.model.ProductDetail

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONArray

@Singleton
class ProductRepository @Inject constructor(
    internal val api: PharmaApiService,
    private val productDao: ProductDao,
    private val favoriteDao: FavoriteDao,
    private val recentlyViewedDao: RecentlyViewedDao,
    private val authRepository: AuthRepository,
    private val preferencesManager: PreferencesManager,
    private val sitemapCatalogHelper: SitemapCatalogHelper,
    private val mobileApiProbe: MobileApiProbe,
) {
    /**
     * Held for a whole sync, so a second caller waits and then usually sees needsSync false and
     * just gets the current count.
     */
    private val syncMutex = Mutex()

    /**
     * Any exception inside the block, including the empty-catalog error, is returned as a failed
     * Result rather than thrown.
     */
    suspend fun syncCatalog(lang: String = "fa"): Result<Int> = syncMutex.withLock {
        if (!needsSync(lang)) return@withLock Result.success(productDao.count())
        runCatching {
            authRepository.bootstrapSession()
            // Keyed by product id, so a product seen from several sources is stored once, with the
            // last source's copy.
            val seen = mutableMapOf<String, ProductSummaryDto>()
            if (mobileApiProbe.isMobileApiAvailable()) {
                var page = 1
                do {
                    val result = api.getCatalog(page = page, pageSize = 100, lang = lang)
                    result.items.forEach { seen[it.id] = it }
                    page++
                } while (result.has_more && page <= 50)
            } else {
                // When the probe reports the API unavailable, its state is invalidated and the
                // sync moves straight to the fallbacks.
                mobileApiProbe.invalidate()
            }
            // Fall back to the offline dump, then search seeds and the sitemap when too few products arrived.
            if (seen.isEmpty()) {
                runCatching {
                    api.getOfflineCatalog(lang = lang, limit = 500).items.forEach { seen[it.id] = it }
                }
            }
            // The thresholds stack: an offline dump of 30 items triggers the seed search, and if
            // that brings the total only to 80 the sitemap step runs too.
            if (seen.size < 50) {
                fetchViaSearchSeeds().forEach { seen[it.id] = it }
            }
            if (seen.size < 100) {
                hydrateFromSitemap(maxProducts = 500).forEach { seen[it.id] = it }
            }
            if (seen.isEmpty()) {
                error(uiText(R.string.no_products_server, "No products were received from the server"))
            }
            // Entities are built before the table is cleared, so an error while mapping leaves the
            // old catalog in place.
            val now = System.currentTimeMillis()
            val entities = seen.values.map { it.toEntity(syncedAt = now, lang = lang) }
            productDao.clearAll()
            productDao.insertAll(entities)
            preferencesManager.setLastCatalogSync(now)
            // Stored alongside the time so needsSync can force a resync when the requested
            // language differs.
            preferencesManager.setStringFlag("catalog_language", lang)
            entities.size
        }
    }

    /**
     * All seed terms are searched concurrently, and each failed term yields an empty list so it
     * cannot cancel the others; blank ids are dropped.
     */
    private suspend fun fetchViaSearchSeeds(): List<ProductSummaryDto> =
        coroutineScope {
            authRepository.bootstrapSession()
            val seen = mutableMapOf<String, ProductSummaryDto>()
            CatalogSearchSeeds.terms
                .map { term -> async { runCatching { api.search(term, lang = "fa").results }.getOrDefault(emptyList()) } }
                .awaitAll()
                .flatten()
                .forEach { dto -> if (dto.id.isNotBlank()) seen[dto.id] = dto }
            seen.values.toList()
        }

    suspend fun fetchCatalogPage(
        page: Int,
        pageSize: Int = 50,
        group: String? = null,
        lang: String = "fa",
    ): Pair<List<Product>, Boolean> {
        // Both an unavailable probe and a failed API call are served from the local table.
        if (!mobileApiProbe.isMobileApiAvailable()) {
            return localCatalogPage(page, pageSize, group)
        }
        return runCatching {
            authRepository.bootstrapSession()
            val result = api.getCatalog(page = page, pageSize = pageSize, group = group, lang = lang)
            result.items.map { it.toDomain(lang) } to result.has_more
        }.getOrElse {
            localCatalogPage(page, pageSize, group)
        }
    }

    private suspend fun localCatalogPage(
        page: Int,
        pageSize: Int,
        group: String?,
    ): Pair<List<Product>, Boolean> {
        val all = if (group != null) productDao.getByGroup(group) else productDao.getAll()
        // Page numbers start at 1: page 3 with size 50 gives offset 100, items 100–149, and
        // hasMore only if more than 150 rows exist.
        val offset = (page - 1) * pageSize
        val slice = all.drop(offset).take(pageSize)
        val hasMore = all.size > offset + pageSize
        return slice.map { it.toDomain() } to hasMore
    }

    suspend fun getLocalProducts(): List<Product> = productDao.getAll().map { it.toDomain() }

    suspend fun searchLocal(query: String): List<Product> =
        productDao.searchLocal(query).map { it.toDomain() }

    /**
     * Any failure, including in session bootstrap, falls back to a local search with the same
     * query.
     */
    suspend fun searchRemote(query: String, lang: String = "fa"): List<Product> =
        runCatching {
            authRepository.bootstrapSession()
            api.search(query, lang = lang).results.map { it.toDomain(lang) }
        }.getOrElse { searchLocal(query) }

    suspend fun getProductDetail(productId: String, lang: String = "fa"): ProductDetail? {
        // Called outside runCatching, so a failure here propagates to the caller instead of
        // triggering the fallbacks.
        authRepository.bootstrapSession()
        val fromApi = runCatching {
            api.getProductDetail(productId, lang = lang).toDomain(lang)
        }.getOrNull()
        // Tries the detail endpoint, then an exact-id search, then the local row; null only when
        // all three give nothing.
        if (fromApi != null) return fromApi
        hydrateProductDetailFromSearch(productId)?.let { return it }
        val local = productDao.getById(productId)?.toDomain() ?: return null
        return local.toDetailFromSummary()
    }

    /**
     * Groups come from distinct non-blank slugs in sorted order, each counted across all rows; a
     * slug like pain_relief is shown as "pain relief".
     */
    suspend fun deriveGroupsFromLocal(): List<MedicineGroup> {
        val all = productDao.getAll()
        return all.map { it.groupSlug }
            .filter { it.isNotBlank() }
            .distinct()
            .sorted()
            .map { slug ->
                val count = all.count { it.groupSlug == slug }
                MedicineGroup(
                    id = slug,
                    slug = slug,
                    nameFa = slug.replace('_', ' '),
                    productCount = count,
                )
            }
    }

    /**
     * Local rows are preferred; only an empty table leads to searching a fixed list of terms in
     * order.
     */
    suspend fun getFeaturedFallback(limit: Int): List<Product> {
        val local = productDao.getAll().take(limit)
        if (local.isNotEmpty()) return local.map { it.toDomain() }
        val seeds = listOf("ریتالین", "کونسرتا", "اوزمپیک", "انسولین")
        val map = mutableMapOf<String, Product>()
        authRepository.bootstrapSession()
        for (term in seeds) {
            val rows = runCatching { api.search(term, lang = "fa").results }.getOrDefault(emptyList())
            rows.forEach { dto -> map[dto.id] = dto.toDomain() }
            // Stops searching once enough distinct ids are collected, though the result is still
            // cut to limit.
            if (map.size >= limit) break
        }
        return map.values.take(limit)
    }

    private suspend fun hydrateFromSitemap(maxProducts: Int): List<ProductSummaryDto> {
        val ids = sitemapCatalogHelper.fetchProductIds(maxProducts)
        val out = mutableListOf<ProductSummaryDto>()
        for ((index, productId) in ids.withIndex()) {
            hydrateProductSummary(productId)?.let { out += it }
            // Pause briefly every ten lookups.
            if (index % 10 == 9) delay(120)
        }
        return out
    }

    private suspend fun hydrateProductSummary(productId: String): ProductSummaryDto? {
        // Ids shorter than two characters are not searched at all.
        if (productId.length < 2) return null
        return runCatching {
            // Only an exact id match counts; another product found by the search is not this one.
            api.search(productId, lang = "fa").results.firstOrNull { it.id == productId }
        }.getOrNull()
    }

    private suspend fun hydrateProductDetailFromSearch(productId: String): ProductDetail? {
        val summary = hydrateProductSummary(productId) ?: return null
        return summary.toDetailFromSummary()
    }

    suspend fun getReviews(productId: String): List<ReviewDto> =
        runCatching {
            authRepository.bootstrapSession()
            // A response whose success flag is false yields an empty list, the same as a failed
            // call.
            api.getMedicineReviews(productId).takeIf { it.success }?.reviews.orEmpty()
        }.getOrDefault(emptyList())

    suspend fun getCatalogFiltered(group: String? = null, lang: String = "fa", pageSize: Int = 100): List<Product> =
        runCatching {
            authRepository.bootstrapSession()
            // Returns only the first page, so at most pageSize products.
            api.getCatalog(page = 1, pageSize = pageSize, group = group, lang = lang)
                .items.map { it.toDomain(lang) }
        }.getOrDefault(emptyList())

    suspend fun getLocalProductsByGroup(group: String): List<Product> =
        productDao.getByGroup(group).map { it.toDomain() }

    /**
     * With lang null the language check is skipped and only emptiness and age decide.
     */
    suspend fun needsSync(lang: String? = null): Boolean {
        val count = productDao.count()
        if (count == 0) return true
        if (lang != null) {
            val synced = preferencesManager.getStringFlag("catalog_language")
            if (synced != lang) return true
        }
        val lastSync = preferencesManager.getLastCatalogSync()
        // 6 × 60 × 60 × 1000 = 21,600,000 ms, so a catalog older than six hours needs a resync.
        return System.currentTimeMillis() - lastSync > 6 * 60 * 60 * 1000
    }

    suspend fun isFavorite(productId: String): Boolean = favoriteDao.isFavorite(productId)

    /**
     * Reads the current state and writes the opposite, returning the new state: true means the
     * product was just added.
     */
    suspend fun toggleFavorite(productId: String): Boolean {
        val isFav = favoriteDao.isFavorite(productId)
        val newState = !isFav
        if (newState) {
            favoriteDao.add(FavoriteEntity(productId = productId))
        } else {
            favoriteDao.remove(productId)
        }
        return newState
    }

    suspend fun getFavoriteProducts(): List<Product> {
        val ids = favoriteDao.getAllIds()
        if (ids.isEmpty()) return emptyList()
        // Favorites whose product is not in the local table are silently left out.
        return ids.mapNotNull { productDao.getById(it)?.toDomain() }
    }

    suspend fun trackRecentlyViewed(productId: String) {
        if (productId.isBlank()) return
        recentlyViewedDao.upsert(
            RecentlyViewedEntity(productId = productId, viewedAt = System.currentTimeMillis()),
        )
        // Trimming after the upsert means the new view is already counted when the history is cut
        // to 30.
        recentlyViewedDao.trim(30)
    }

    suspend fun getRecentlyViewedProducts(limit: Int = 12): List<Product> {
        val ids = recentlyViewedDao.getRecentIds(limit)
        if (ids.isEmpty()) return emptyList()
        // Keeps the order from getRecentIds and drops ids whose product row is missing.
        return ids.mapNotNull { productDao.getById(it)?.toDomain() }
    }

    suspend fun clearRecentlyViewed() {
        recentlyViewedDao.clearAll()
    }

    suspend fun searchSuggestions(query: String, limit: Int = 8, lang: String = "fa"): List<String> {
        val prefix = query.trim()
        // A prefix under two characters after trimming returns nothing without a network call.
        if (prefix.length < 2) return emptyList()
        return runCatching {
            authRepository.bootstrapSession()
            val body = api.searchSuggest(prefix, lang).string()
            // Suggestion payload is [query, [names...]].
            val arr = JSONArray(body)
            // A payload without a second element, or whose second element is not an array, gives
            // an empty list, and blank names are skipped within the first limit entries.
            if (arr.length() < 2) return@runCatching emptyList()
            val names = arr.optJSONArray(1) ?: return@runCatching emptyList()
            (0 until minOf(names.length(), limit)).mapNotNull { i ->
                names.optString(i).takeIf { it.isNotBlank() }
            }
        }.getOrDefault(emptyList())
    }
}
