/*
 * Shows the detail of one order, using the orderId taken from the navigation route. The loaded
 * order and a loading flag live in local Compose state, and the view model's callback fills both.
 * Crypto payment navigates straight to its route. Shipping payment first asks the view model to
 * prepare it and opens checkout only from that callback.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.evbevia.app.domain.model.Order
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.profile.OrderDetailScreen

internal class OrderDetailDestination(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The screen fetches the order itself by the route's orderId.
        val args = backStackEntry.toRoute<OrderDetailRoute>()
        val orderId = args.orderId
        // Keying remember on orderId drops the previous order when the route's id changes, so a
        // new id starts again from null with loading true.
        val order = remember(orderId) { mutableStateOf<Order?>(null) }
        val loading = remember(orderId) { mutableStateOf(true) }

        LaunchedEffect(orderId) {
            // Set again because the effect reruns for each new orderId. The flag clears only
            // inside the callback, whatever order value it delivers.
            loading.value = true
            viewModel.loadOrderDetail(orderId) {
                order.value = it
                loading.value = false
            }
        }

        OrderDetailScreen(
            order = order.value,
            loading = loading.value,
            onBack = { navController.popBackStack() },
            onPayCrypto = { o -> navController.navigate(CryptoPaymentRoute(o.orderId)) },
            onPayShipping = { o ->
                viewModel.prepareShippingPay(o.orderId) {
                    // Runs only when the view model invokes this callback, so checkout opens after
                    // prepareShippingPay has done its part.
                    navController.navigate(CheckoutRoute)
                }
            },
        )
    }
}
