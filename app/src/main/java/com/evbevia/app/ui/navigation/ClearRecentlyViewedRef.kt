package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [MainViewModel.clearRecentlyViewed]. */
internal class ClearRecentlyViewedRef(
    viewModel: MainViewModel,
) : FunctionReferenceImpl(0, viewModel, MainViewModel::class.java, "clearRecentlyViewed", "clearRecentlyViewed()V", 0), Function0<Unit> {
    /**
     * The receiver is always the view model given to the constructor, so this cast holds.
     */
    override fun invoke() {
        (this.receiver as MainViewModel).clearRecentlyViewed()
    }
}
