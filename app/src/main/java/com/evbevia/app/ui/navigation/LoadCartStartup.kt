/*
 * Runs the profile refresh and then the favorites load for the cart screen.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

internal suspend fun loadCartStartup(viewModel: MainViewModel) {
    viewModel.refreshProfile()
    viewModel.loadFavorites()
}
