/*
 * Lists the user's orders from a State supplied by the caller and asks the view model to reload
 * them. Tapping an order navigates to its detail route by orderId, and back pops this screen.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evbevia.app.domain.model.Order
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.profile.OrdersScreen

internal class OrdersDestination(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
    private val orders: State<List<Order>>,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Keyed on Unit, so the load fires once each time this destination enters composition, not
        // on every recomposition. Results reach the screen through the orders State.
        LaunchedEffect(Unit) { viewModel.loadOrders() }
        OrdersScreen(
            orders = orders.value,
            onBack = { navController.popBackStack() },
            onOrderClick = { order -> navController.navigate(OrderDetailRoute(order.orderId)) },
        )
    }
}
