/*
 * Checks ProductRepository's catalog sync: which endpoints it uses when the mobile API is missing,
 * and what it keeps when a sync fails. It also checks needsSync's rules. settled() waits for the
 * app's own startup sync, and mobileApiDown() makes the app stop using the mobile API. sync() then
 * runs a sync off the main thread and returns its product count.
 */
package com.evbevia.app

import android.os.Looper
import androidx.room.Room
import com.evbevia.app.data.local.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** ProductRepository's catalog sync and its fallbacks when the mobile API is not there. */
class RepositoryRulesTest : AppTest() {
    private val repo get() = vm.productRepository
    /** Until the start's own sync is done; its delays run on the main looper's clock, which only moves when advanced. */
    private fun settled() = waitUntil(60_000) {
        // Each poll moves the paused main-looper clock by 200 ms so delayed work in the startup
        // sync can progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        vm.isInitialized.value && !runBlocking { repo.needsSync(vm.language.value) }
    }

    /** Off the main thread, which keeps running the view model's own sync (it holds the same lock). */
    private fun sync(lang: String): Result<Int> {
        val r = repo
        // waitUntil polls while the sync runs on IO, so the main thread is not blocked.
        val job = CoroutineScope(Dispatchers.IO).async { r.syncCatalog(lang) }
        waitUntil(60_000) { job.isCompleted }
        return runBlocking { job.await() }
    }
    private fun ids() = runBlocking { repo.getLocalProducts().map { it.id }.toSet() }

    private fun mobileApiDown() {
        settled()
        // Five 404s on the config endpoint make the re-check after clearing the preference fail,
        // until usesNativeApi turns false.
        server.failNext("/api/mobile/config/", *IntArray(5) { 404 })
        compose.runOnUiThread { vm.clearNativeCatalogPreference() }
        waitUntil { !vm.usesNativeApi.value }
    }

    @Test fun withoutTheMobileApiTheOfflineCatalogSeedsAndSitemapFillTheCatalog() {
        mobileApiDown()
        val before = server.requests.size
        assertEquals(20, sync("fa").getOrThrow())
        val paths = server.requests.drop(before).map { it.path }
        // Per-path request counts for this sync: offline catalog 1, mobile catalog 0, sitemap 1,
        // search 34.
        assertEquals(listOf(1, 0, 1, 14 + 20), listOf("/api/pwa/offline-catalog/", "/api/mobile/catalog/", "/sitemap-products.xml",
            "/api/search/").map { p -> paths.count { it == p } })
    }

    @Test fun seedsAndSitemapEachStandInForTheOfflineCatalogAndAFailedSyncKeepsTheOldOne() {
        mobileApiDown()
        // With the offline catalog and the sitemap failing, the sync still returns 18 products,
        // and diclofenac-gel is not among them.
        server.failNext("/api/pwa/offline-catalog/", 500, 500, 500)
        server.failNext("/sitemap-products", 500)
        assertEquals(18, sync("fa").getOrThrow())
        assertFalse("diclofenac-gel" in ids())
        // With search failing 14 times, the sync still returns 20.
        server.failNext("/api/search/", *IntArray(14) { 500 })
        assertEquals(20, sync("en").getOrThrow())
        val synced = ids()
        server.failNext("/api/search/", *IntArray(14) { 500 })
        server.failNext("/sitemap-products", 500)
        // When search and sitemap fail together the sync fails, and the stored ids stay as they
        // were.
        assertTrue(sync("fa").isFailure)
        assertEquals(synced, ids())
    }

    @Test fun needsSyncForAnEmptyTableAnotherLanguageOrASyncOlderThanSixHours() = runBlocking {
        settled()
        val lang = vm.language.value
        val prefs = vm.preferencesManager
        assertEquals(listOf(false, true), listOf(repo.needsSync(lang), repo.needsSync(if (lang == "fa") "en" else "fa")))
        // One minute inside the six-hour window counts as fresh; one minute past it counts as
        // stale.
        prefs.setLastCatalogSync(System.currentTimeMillis() - 6 * 3_600_000 + 60_000)
        assertFalse(repo.needsSync(lang))
        prefs.setLastCatalogSync(System.currentTimeMillis() - 6 * 3_600_000 - 60_000)
        assertTrue(repo.needsSync(lang))
        prefs.setLastCatalogSync(System.currentTimeMillis())
        // A second Room instance on the same evbevia.db file empties the products, so needsSync is
        // true even though the sync time is current.
        Room.databaseBuilder(compose.activity, AppDatabase::class.java, "evbevia.db").build().productDao().clearAll()
        assertTrue(repo.needsSync(lang))
    }
}
