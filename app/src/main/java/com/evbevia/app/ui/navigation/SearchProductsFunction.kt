/*
 * Exposes product search as a function that passes its query string to the view model.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

internal class SearchProductsFunction(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.searchProducts(query)
}
