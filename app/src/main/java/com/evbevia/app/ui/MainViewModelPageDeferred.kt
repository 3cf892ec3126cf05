package com.evbevia.app.ui

import com.evbevia.app.domain.model.Product

/**
 * Loads the first catalog page (deferred) for the given group.
 */
internal suspend fun MainViewModel.loadPageDeferred(group: String?): Pair<List<Product>, Boolean> {
    // Always asks for page 1; the Boolean from fetchCatalogPage is passed through unchanged.
    return productRepository.fetchCatalogPage(page = 1, group = group, lang = language.value)
}
