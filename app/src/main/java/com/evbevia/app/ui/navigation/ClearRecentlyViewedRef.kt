/*
 * Callable that clears the view model's recently viewed list; home remembers one per view model.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

/** Bound reference to [MainViewModel.clearRecentlyViewed]. */
internal class ClearRecentlyViewedRef(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearRecentlyViewed()
    }
}
