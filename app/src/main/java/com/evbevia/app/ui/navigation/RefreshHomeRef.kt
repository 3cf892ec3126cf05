/*
 * Callable that runs the view model's home refresh; home remembers one as its pull-to-refresh
 * action.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

/** Bound reference to [MainViewModel.refreshHome]. */
internal class RefreshHomeRef(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshHome()
    }
}
