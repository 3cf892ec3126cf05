/*
 * Wraps MainViewModel.setLanguage as a String-taking function value and passes the language string
 * through unchanged.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

internal class SetLanguageAction(
    private val viewModel: MainViewModel
) : (String) -> Unit {
    override fun invoke(language: String) {
        viewModel.setLanguage(language)
    }
}
