package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [MainViewModel.refreshHome]. */
internal class RefreshHomeRef(
    viewModel: MainViewModel,
) : FunctionReferenceImpl(0, viewModel, MainViewModel::class.java, "refreshHome", "refreshHome()V", 0), Function0<Unit> {
    /**
     * The receiver is always the view model given to the constructor, so this cast holds.
     */
    override fun invoke() {
        (this.receiver as MainViewModel).refreshHome()
    }
}
