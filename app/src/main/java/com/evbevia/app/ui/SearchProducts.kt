package com.evbevia.app.ui

/**
 * A blank query clears suggestions and restores the catalog for the current group filter instead
 * of searching.
 */
suspend fun MainViewModel.searchProducts(query: String) {
    if (query.isBlank()) {
        _searchSuggestions.value = emptyList()
        loadCatalog(currentGroupFilter)
        return
    }
    _isLoading.value = true
    preferencesManager.addRecentSearch(query)
    _recentSearches.value = preferencesManager.getRecentSearches()
    _products.value = productRepository.searchRemote(query, language.value)
    _isLoading.value = false
}
