/*
 * Adapts the view model's load-more catalog action into a no-argument function object.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

internal class LoadMoreCatalogFunction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() = viewModel.loadMoreCatalog()
}
