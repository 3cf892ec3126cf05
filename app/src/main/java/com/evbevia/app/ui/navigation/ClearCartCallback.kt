/*
 * No-argument callback that passes straight through to the view model's cart clear.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

internal class ClearCartCallback(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearCart()
    }
}
