/*
 * Adapts the view model's catalog sync into a no-argument function object.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

internal class SyncCatalogFunction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() = viewModel.syncCatalog()
}
