/*
 * Wraps MainViewModel.clearRecentSearches as a no-argument function value, so callers invoke it
 * without holding the view model.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

internal class ClearRecentSearchesAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearRecentSearches()
    }
}
