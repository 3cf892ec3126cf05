package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

/**
 * Adapts syncCatalog to a plain () -> Unit callback for navigation screens.
 */
internal class SyncCatalogAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.syncCatalog()
    }
}
