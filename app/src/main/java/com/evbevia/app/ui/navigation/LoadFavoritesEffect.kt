/*
 * Suspending wrapper that asks the view model to load the favorites.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

internal suspend fun loadFavoritesEffect(viewModel: MainViewModel) {
    viewModel.loadFavorites()
}
