/*
 * Non-suspending, no-argument callback that forwards to the view model's cart refresh.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

internal class RefreshCartCallback(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshCart()
    }
}
