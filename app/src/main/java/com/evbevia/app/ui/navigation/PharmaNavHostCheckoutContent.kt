/*
 * Renders the checkout destination by reading the view model's checkout summary and payment
 * loading, error and confirming states, and passing them to CheckoutScreen. It wires that screen's
 * callbacks back to the view model and the navigation controller. The checkout is loaded when the
 * destination is composed. A confirmed crypto order replaces checkout with the payment screen for
 * the returned order id.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evbevia.app.domain.model.CheckoutSummary
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.payment.CheckoutScreen

internal class PharmaNavHostCheckoutContent(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
    private val checkoutSummaryDelegate: State<CheckoutSummary?>,
    private val paymentLoadingDelegate: State<Boolean>,
    private val paymentErrorDelegate: State<String?>,
    private val paymentConfirmingDelegate: State<Boolean>
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Keyed on Unit, so loadCheckout runs once each time this destination enters composition
        // rather than on every recomposition.
        LaunchedEffect(Unit) {
            viewModel.loadCheckout()
        }
        // Reading each State's value here subscribes this composable, so a state change recomposes
        // CheckoutScreen with fresh values.
        val checkoutSummary = checkoutSummaryDelegate.value
        val isLoading = paymentLoadingDelegate.value
        val error = paymentErrorDelegate.value
        val isConfirming = paymentConfirmingDelegate.value
        CheckoutScreen(
            summary = checkoutSummary,
            isLoading = isLoading,
            error = error,
            isConfirming = isConfirming,
            onBack = {
                navController.popBackStack()
            },
            onRetry = viewModel::loadCheckout,
            onConfirm = { option ->
                viewModel.createCryptoOrder(option.code) { orderId ->
                    // Replace the checkout screen with the payment screen
                    navController.navigate(CryptoPaymentRoute(orderId)) {
                        // Inclusive popUpTo removes the checkout entry and anything above it, so
                        // Back from the payment screen skips the already confirmed checkout.
                        popUpTo(CheckoutRoute) {
                            inclusive = true
                        }
                    }
                }
            },
            onEditProfile = {
                navController.navigate(EditProfileRoute)
            },
            onApplyCoupon = viewModel::applyCoupon,
            onRemoveCoupon = viewModel::removeCoupon
        )
    }
}
