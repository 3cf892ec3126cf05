/*
 * Callback taking a product id and quantity and forwarding both unchanged to the view model, with
 * no quantity checks here.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

internal class UpdateCartQuantityCallback(
    private val viewModel: MainViewModel,
) : (String, Int) -> Unit {
    override fun invoke(
        productId: String,
        qty: Int,
    ) {
        viewModel.updateCartQuantity(productId, qty)
    }
}
