package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

/**
 * Suspends, so it must run in a coroutine such as a LaunchedEffect.
 */
private suspend fun loadFavoritesEffect(viewModel: MainViewModel) {
    viewModel.loadFavorites()
}
