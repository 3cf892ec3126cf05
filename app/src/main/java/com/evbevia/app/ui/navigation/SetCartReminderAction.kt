/*
 * Wraps MainViewModel.setCartReminderEnabled as a Boolean-taking function value and passes the
 * flag through unchanged.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

internal class SetCartReminderAction(
    private val viewModel: MainViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setCartReminderEnabled(enabled)
    }
}
