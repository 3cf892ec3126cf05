/*
 * Wraps MainViewModel.setThemeMode as a String-taking function value and passes the mode string
 * through unchanged.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

internal class SetThemeModeAction(
    private val viewModel: MainViewModel
) : (String) -> Unit {
    override fun invoke(mode: String) {
        viewModel.setThemeMode(mode)
    }
}
