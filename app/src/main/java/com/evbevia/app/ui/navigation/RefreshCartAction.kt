/*
 * Suspending function object that asks the view model to refresh the cart; its scope argument goes
 * unused.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel
import kotlinx.coroutines.CoroutineScope

internal class RefreshCartAction(
    private val viewModel: MainViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.refreshCart()
    }
}
