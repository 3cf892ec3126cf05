/*
 * Shows the crypto payment screen for one navigation entry. It reads the order id from the typed
 * route and loads that order's payment detail. The screen's inputs come from the State holders
 * passed to the class. User actions go back to the view model and the nav controller, and both
 * exit paths clear payment state before navigating.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute

import com.evbevia.app.domain.model.CryptoPaymentInfo
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.payment.CryptoPaymentScreen

internal class CryptoPaymentContent(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
    private val cryptoPaymentState: State<CryptoPaymentInfo?>,
    private val paymentLoadingState: State<Boolean>,
    private val paymentConfirmingState: State<Boolean>,
    private val paymentErrorState: State<String?>,
    private val paymentStatusMessageState: State<String?>,
    private val paymentPaidState: State<Boolean>,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        val route = entry.toRoute<CryptoPaymentRoute>()

        // Keyed on the order id, so recomposition does not reload; a different order id cancels
        // and relaunches the load.
        LaunchedEffect(route.orderId) { viewModel.loadPaymentDetail(route.orderId) }

        CryptoPaymentScreen(
            paymentInfo = cryptoPaymentState.value,
            isLoading = paymentLoadingState.value,
            isConfirming = paymentConfirmingState.value,
            error = paymentErrorState.value,
            statusMessage = paymentStatusMessageState.value,
            isPaid = paymentPaidState.value,
            onBack = remember(viewModel, navController) {
                {
                    viewModel.clearPaymentState()
                    navController.popBackStack()
                }
            },
            onConfirm = remember(viewModel, route, cryptoPaymentState) {
                { tx: String, note: String ->
                    viewModel.confirmCryptoPayment(
                        route.orderId,
                        tx,
                        cryptoPaymentState.value?.currency.orEmpty(),
                        note,
                    )
                }
            },
            onRefresh = remember(viewModel, route) {
                { viewModel.refreshPaymentStatus(route.orderId) }
            },
            onViewOrders = remember(viewModel, navController) {
                {
                    viewModel.clearPaymentState()
                    navController.navigate(OrdersRoute) {
                        // Without inclusive, Home stays on the stack and everything above it is
                        // removed, so back from Orders returns to Home rather than to this payment
                        // screen.
                        popUpTo(HomeRoute)
                    }
                }
            },
        )
    }
}
