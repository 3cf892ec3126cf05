package com.evbevia.app

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CatalogRulesTest : AppFlowTest() {
    private fun load(group: String? = null) {
        compose.runOnUiThread { vm.loadCatalog(group) }
        idleUntil { !vm.isLoading.value }
    }

    private fun loadMore() {
        compose.runOnUiThread { vm.loadMoreCatalog() }
        idleUntil { !vm.isLoading.value }
    }

    private fun ids() = vm.products.value.map { it.id }

    // An empty local catalog shows the remote page 1 with more to load; page 2 appends and ends paging.
    @Test fun emptyLocalCatalogPagesTheRemoteOne() {
        toHome(); awaitCatalogSync(); clearLocalCatalog()
        load()
        assertEquals(10, ids().size)
        assertTrue(vm.catalogHasMore.value)
        loadMore()
        assertEquals(20, ids().distinct().size)
        assertFalse(vm.catalogHasMore.value)
    }

    // A repeated page adds nothing and stops load-more even though the server reports more.
    @Test fun aPageAddingNoNewIdsEndsPaging() {
        toHome(); awaitCatalogSync(); clearLocalCatalog()
        load()
        vm.catalogPage = 0
        loadMore()
        assertEquals(10, ids().size)
        assertFalse(vm.catalogHasMore.value)
    }

    // A fuller local catalog wins over page 1 without paging; a group keeps only its own products.
    @Test fun syncedCatalogShowsTheLocalListAndAGroupOnlyItsOwn() {
        toHome(); awaitCatalogSync()
        load()
        assertEquals(20, ids().size)
        assertFalse(vm.catalogHasMore.value)
        load("antibiotics")
        assertEquals(listOf("amoxicillin-500", "azithromycin-250", "cefixime-400", "ciprofloxacin-500"), ids().sorted())
    }

    // Suggestions: no request under two characters, the limit kept, only the last debounced query asked.
    @Test fun suggestionsNeedTwoCharactersAndKeepTheLimit() {
        toHome()
        val before = requests("/api/search-suggest/").size
        runBlocking {
            assertEquals(emptyList<String>(), vm.productRepository.searchSuggestions(" a "))
            assertEquals(before, requests("/api/search-suggest/").size)
            assertEquals(3, vm.productRepository.searchSuggestions("mg", limit = 3).size)
        }
        compose.runOnUiThread { vm.loadSearchSuggestions("ib"); vm.loadSearchSuggestions(" ibu ") }
        idleUntil { vm.searchSuggestions.value.isNotEmpty() }
        assertEquals(listOf("q=ibu"), requests("/api/search-suggest/").drop(before + 1).map { it.query.orEmpty().substringBefore('&') })
    }

    // A product the server does not know shows "not found" and is not recorded as viewed, even when
    // the search for its id finds other products.
    @Test fun anUnknownProductShowsNotFoundAndIsNotRecorded() {
        toHome(); awaitCatalogSync()
        for (id in listOf("no-such-product", "naproxen")) {
            compose.runOnUiThread { vm.loadProductDetail(id) }
            idleUntil { !vm.isLoading.value }
            assertEquals(id, null, vm.productDetail.value)
            assertEquals(str(R.string.no_products), vm.error.value)
        }
        assertTrue(vm.recentlyViewed.value.isEmpty())
    }
}
