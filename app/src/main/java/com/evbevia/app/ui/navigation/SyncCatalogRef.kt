package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

import kotlin.jvm.internal.AdaptedFunctionReference

/** Bound reference to [MainViewModel.syncCatalog] using its default argument. */
internal class SyncCatalogRef(
    viewModel: MainViewModel,
) : AdaptedFunctionReference(0, viewModel, MainViewModel::class.java, "syncCatalog", "syncCatalog(Z)V", 0), Function0<Unit> {
    /**
     * Called with no argument, so syncCatalog's Boolean parameter takes its default value.
     */
    override fun invoke() {
        (this.receiver as MainViewModel).syncCatalog()
    }
}
