/*
 * Suspending function object that shows the stored login-required message as a snackbar, ignores
 * its scope argument and suspends until the snackbar closes.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class CheckoutLoginSnackbarAction(
    private val snackbarHostState: SnackbarHostState,
    private val checkoutLoginRequired: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snackbarHostState.showSnackbar(checkoutLoginRequired)
    }
}
