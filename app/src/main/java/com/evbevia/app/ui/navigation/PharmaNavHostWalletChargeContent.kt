/*
 * Renders the wallet top-up destination from the payment loading and error states. It hands the
 * entered amount to the view model, and only when the charge is prepared does it go on to
 * checkout.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.profile.WalletChargeScreen

internal class PharmaNavHostWalletChargeContent(
    private val navController: NavHostController,
    private val viewModel: MainViewModel,
    private val paymentLoadingDelegate: State<Boolean>,
    private val paymentErrorDelegate: State<String?>
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val isLoading = paymentLoadingDelegate.value
        val error = paymentErrorDelegate.value
        WalletChargeScreen(
            isLoading = isLoading,
            error = error,
            onBack = {
                navController.popBackStack()
            },
            onCharge = { amount ->
                viewModel.prepareWalletCharge(amount) {
                    // Pushes checkout above this screen, whose LaunchedEffect then loads the
                    // summary. A later confirm pops only up to checkout, so this screen stays on
                    // the stack.
                    navController.navigate(CheckoutRoute)
                }
            }
        )
    }
}
