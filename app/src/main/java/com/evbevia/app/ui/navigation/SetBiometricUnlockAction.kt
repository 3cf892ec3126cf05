/*
 * Wraps MainViewModel.setBiometricUnlockEnabled as a Boolean-taking function value and passes the
 * flag through unchanged.
 */
package com.evbevia.app.ui.navigation

import com.evbevia.app.ui.MainViewModel

internal class SetBiometricUnlockAction(
    private val viewModel: MainViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setBiometricUnlockEnabled(enabled)
    }
}
