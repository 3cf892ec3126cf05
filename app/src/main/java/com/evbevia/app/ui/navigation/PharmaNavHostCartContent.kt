/*
 * Renders the cart destination by feeding the current cart, loading and login state into
 * CartScreen together with remembered callbacks. On first composition it starts the profile and
 * favorites load and watches the shared snackbar host. Checkout depends on login state, while the
 * other callbacks go to the view model or navigate to the catalog or a product.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evbevia.app.R
import com.evbevia.app.domain.model.CartItem
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.cart.CartScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PharmaNavHostCartContent(
    private val viewModel: MainViewModel,
    private val isLoggedIn: State<Boolean>,
    private val scope: CoroutineScope,
    private val checkoutLoginRequired: String,
    private val navController: NavHostController,
    private val cartItems: State<List<CartItem>>,
    private val isLoading: State<Boolean>,
    private val snackbarHostState: SnackbarHostState
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Keyed on Unit, so the load runs once each time this destination enters composition, not
        // on every recomposition.
        LaunchedEffect(Unit) {
            loadCartStartup(viewModel)
        }
        // The pending "View cart" messages have nothing left to do on the cart and would cover its
        // buttons, so each is dismissed as it shows here.
        val viewCartLabel = stringResource(R.string.view_cart)
        // snapshotFlow emits whenever the current snackbar changes, and the effect restarts if the
        // resolved label changes.
        LaunchedEffect(snackbarHostState, viewCartLabel) {
            snapshotFlow { snackbarHostState.currentSnackbarData }
                .collect { if (it?.visuals?.actionLabel == viewCartLabel) it.dismiss() }
        }
        // These delegated reads make this composable recompose when the cart, the loading flag or
        // the login state changes.
        val items by cartItems
        val loading by isLoading
        val isLoggedInValue by isLoggedIn
        // Guests are told to log in and sent to the login screen instead of checkout.
        val onCheckout = remember(isLoggedIn, scope, checkoutLoginRequired, navController) {
            {
                // Reads the State at click time rather than the captured isLoggedInValue, so the
                // check sees the current login state.
                if (!isLoggedIn.value) {
                    scope.launch {
                        snackbarHostState.showSnackbar(checkoutLoginRequired)
                    }
                    // Navigation does not wait for the snackbar, which is shown in a separate
                    // coroutine.
                    navController.navigate(LoginRoute)
                } else {
                    navController.navigate(CheckoutRoute)
                }
            }
        }
        // Each callback is remembered against its keys, so CartScreen gets the same instance
        // across recompositions.
        val onClearCart = remember(viewModel) {
            viewModel::clearCart
        }
        val onUpdateQuantity = remember(viewModel) {
            UpdateCartQuantityCallback(viewModel)
        }
        val onRemoveItem = remember(viewModel) {
            viewModel::removeFromCart
        }
        val onNavigateCatalog = remember(navController) {
            {
                navController.navigate(CatalogRoute())
            }
        }
        val onProductClick = remember(navController) {
            { it: String -> navController.navigate(ProductDetailRoute(it)) }
        }
        val onRefreshCart = remember(viewModel) {
            RefreshCartCallback(viewModel)
        }
        // Arguments are positional, so their order must match CartScreen's parameter order.
        CartScreen(items, loading, isLoggedInValue, onCheckout, onClearCart, onUpdateQuantity, onRemoveItem, onNavigateCatalog, onProductClick, onRefreshCart)
    }
}
