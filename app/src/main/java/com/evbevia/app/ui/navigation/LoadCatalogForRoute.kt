/*
 * Loads a catalog route's data: recent searches always, then a non-blank query's results,
 * otherwise its group.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

fun loadCatalogForRoute(viewModel: MainViewModel, route: CatalogRoute) {
    viewModel.loadRecentSearches()
    if (!route.query.isNullOrBlank()) {
        viewModel.searchProducts(route.query)
    } else {
        viewModel.loadCatalog(route.group)
    }
}
