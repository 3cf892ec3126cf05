/*
 * Loads the detail of the product named by a ProductDetailRoute through the view model.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.openProductDetail(
    viewModel: MainViewModel,
    route: ProductDetailRoute,
) {
    viewModel.loadProductDetail(route.productId)
}
