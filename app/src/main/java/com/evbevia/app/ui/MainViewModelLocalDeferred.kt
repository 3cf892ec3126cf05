package com.evbevia.app.ui

import com.evbevia.app.domain.model.Product

/**
 * Loads the local (deferred) part of the catalog.
 */
internal suspend fun MainViewModel.loadLocalDeferred(group: String?): List<Product> = if (group == null) {
    // With no group, only local rows are returned and the catalog filter is not consulted.
    productRepository.getLocalProducts()
} else {
    // Filtered catalog first; fall back to the local rows of the group when it is empty.
    productRepository.getCatalogFiltered(group, language.value).ifEmpty {
        // The fallback runs only when the filtered catalog is an empty list, not per missing row.
        productRepository.getLocalProductsByGroup(group)
    }
}
