/*
 * Adapts clearing recent searches on the view model into a no-argument function.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

private class ClearRecentSearchesFunction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearRecentSearches()
}
