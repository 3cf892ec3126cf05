package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

/** Bound reference to [MainViewModel.syncCatalog] using its default argument. */
internal class SyncCatalogRef(
    private val viewModel: MainViewModel,
) : () -> Unit {
    /**
     * Called with no argument, so syncCatalog's Boolean parameter takes its default value.
     */
    override fun invoke() {
        viewModel.syncCatalog()
    }
}
