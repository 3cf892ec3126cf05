/*
 * Callback taking a product id and passing it unchanged to the view model's cart removal.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

internal class RemoveFromCartCallback(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(productId: String) {
        viewModel.removeFromCart(productId)
    }
}
