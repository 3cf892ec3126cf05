/*
 * UI tests of home, catalog, product detail and favorites, built on AppFlowTest's looper-driven
 * waits and catalog helpers. Steps alternate between clicks on visible text and checks on
 * MainViewModel state or the server's request log, so each action's effect is confirmed before the
 * next. verticalList finds the scrollable list used for pull refresh and for reaching Load more.
 * cartAdds collects the bodies of add-to-cart requests.
 */
package com.evbevia.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CatalogJobsTest : AppFlowTest() {
    /**
     * Matches a node with a vertical scroll range; onNode needs exactly one such node on screen.
     */
    private val verticalList = SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

    private fun cartAdds() = requests("/api/mobile/cart/add/").map { it.body }

    // Job 4: sections, recently viewed and its Clear, counts, pull refresh, search, a group, orders as a guest.
    @Test fun homeShowsSectionsRefreshesAndOpensItsTargets() {
        toHome(); awaitCatalogSync()
        waitText(str(R.string.sa_featured))
        // Product counts per group after the sync, 5 + 4 + 4 + 4 + 3, add up to the 20 synced
        // products.
        assertEquals(listOf(5, 4, 4, 4, 3), vm.groups.value.map { it.productCount })
        assertTrue(has(str(R.string.sa_popular)))
        click("Ibuprofen 400 mg Tablets")
        clickIcon(R.string.sa_favorite_add)
        idleUntil { vm.favoriteProducts.value.size == 1 }
        back()
        waitText(str(R.string.sa_recently_viewed))
        // After one favorite, a node must carry both the favorites label and the count "1".
        assertTrue(compose.onAllNodes(hasText(str(R.string.sa_favorites)) and hasText("1")).fetchSemanticsNodes().isNotEmpty())
        clickRes(R.string.sa_clear)
        waitGone(str(R.string.sa_recently_viewed))
        // Baseline for groups requests; the pull refresh must add at least one.
        val groupCalls = requests("/api/mobile/groups/").size
        compose.onNode(verticalList).performTouchInput { swipeDown() }
        idleUntil { requests("/api/mobile/groups/").size > groupCalls }
        type(R.string.sa_search_hint, "ibuprofen")
        clickIcon(R.string.sa_search)
        idleUntil { vm.products.value.map { it.id } == listOf("ibuprofen-400") }
        waitText(str(R.string.sa_list_view))
        clickRes(R.string.nav_home)
        // The group's label includes its count, 4 for Antibiotics, matching the counts checked
        // above.
        click(str(R.string.sa_group_count, "Antibiotics", 4))
        idleUntil { vm.products.value.isNotEmpty() && vm.products.value.all { it.group == "antibiotics" } }
        clickRes(R.string.nav_home)
        clickRes(R.string.sa_orders)
        // Orders opened as a guest lead to the login screen.
        waitText(str(R.string.sc_login_title))
    }

    // Job 5: list/grid, paging, add with and without quantity, group chip, suggestions, recent search, refresh, view cart.
    @Test fun catalogViewsFiltersSearchesPagesRefreshesAndAddsToCart() {
        // Emptying the local catalog after the sync makes the catalog page from the server, so
        // Load more appears.
        toHome(); awaitCatalogSync(); clearLocalCatalog()
        clickRes(R.string.sa_catalog_sub)
        clickRes(R.string.sa_list_view)
        waitText(str(R.string.sa_grid_view))
        compose.onNode(verticalList).performScrollToNode(hasText(str(R.string.sa_load_more)))
        clickRes(R.string.sa_load_more)
        idleUntil { vm.products.value.size == 20 }
        // The page-2 request carries page=2 followed by another parameter.
        assertTrue(requests("/api/mobile/catalog/").any { "page=2&" in it.query.orEmpty() })
        // One plus raises the card's quantity to 2, so its button shows that count and the add
        // request sends 2.
        click(str(R.string.sa_plus))
        click(str(R.string.sa_add_n, 2))
        idleUntil { cartAdds().any { "\"quantity\":2" in it } }
        click(str(R.string.sa_add))
        // A plain Add then puts a second product in, for two cart lines.
        idleUntil { vm.cartItems.value.size == 2 }
        click("Antibiotics")
        idleUntil { vm.products.value.map { it.group }.toSet() == setOf("antibiotics") }
        type(R.string.sa_search_hint, "ibu")
        // Picking the suggestion searches for the full product name, which also becomes the only
        // recent search.
        click("Ibuprofen 400 mg Tablets")
        idleUntil { vm.products.value.map { it.id } == listOf("ibuprofen-400") }
        assertTrue(requests("/api/search-suggest/").isNotEmpty())
        idleUntil { vm.recentSearches.value == listOf("Ibuprofen 400 mg Tablets") }
        // Resetting the last sync time to 0 makes the refresh start a new catalog sync.
        runBlocking { vm.preferencesManager.setLastCatalogSync(0L) }
        val syncs = requests("/api/mobile/catalog/").size
        clickIcon(R.string.sa_refresh)
        idleUntil { requests("/api/mobile/catalog/").size > syncs }
        clickRes(R.string.view_cart)
        waitText(str(R.string.sb_checkout))
    }

    // Job 6: reviews, favorite, add to cart, recently viewed, the reviews web page, a related product.
    @Test fun productDetailShowsReviewsFavoriteCartRelatedAndWebReviews() {
        toHome(); awaitCatalogSync()
        click("Amoxicillin 500 mg Capsules")
        waitText("Arrived quickly, well packed.")
        clickIcon(R.string.sa_favorite_add)
        idleUntil { vm.favoriteProducts.value.map { it.id } == listOf("amoxicillin-500") }
        clickRes(R.string.sa_add_to_cart)
        idleUntil { cartAdds().any { "amoxicillin-500" in it } }
        // Opening the detail puts the product at the front of recently viewed.
        idleUntil { vm.recentlyViewed.value.firstOrNull()?.id == "amoxicillin-500" }
        clickRes(R.string.sa_all_reviews)
        idleUntil { webView() != null }
        // The all-reviews link loads the product's web page at its #reviews fragment.
        assertTrue(shadowOf(webView()).lastLoadedUrl.endsWith("/item/amoxicillin-500/#reviews"))
        back()
        // A related product on the detail screen opens its own detail.
        click("Azithromycin 250 mg Tablets")
        idleUntil { vm.productDetail.value?.id == "azithromycin-250" }
    }

    // Job 17: the favorites list, add to cart from it, removal.
    @Test fun favoritesListAddsToCartAndRemoves() {
        toHome(); awaitCatalogSync()
        // Favorited through the view model, so the list starts with one product.
        compose.runOnUiThread { vm.toggleFavorite("ibuprofen-400") }
        idleUntil { vm.favoriteProducts.value.isNotEmpty() }
        clickRes(R.string.sa_favorites)
        clickRes(R.string.sa_add)
        idleUntil { vm.cartItems.value.map { it.id } == listOf("ibuprofen-400") }
        // Removing it from the list leaves the empty message.
        clickIcon(R.string.sa_favorite_remove)
        waitText(str(R.string.sa_favorites_empty))
    }
}
