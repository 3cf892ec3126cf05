/*
 * Shows the favorites destination and connects its callbacks to the view model and the navigation
 * controller. The product list comes from the supplied State, so it updates when that state
 * changes. Adding to cart asks the view model to add the item. When the view model invokes the
 * completion callback, a coroutine on the supplied scope shows a snackbar with the given labels.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.evbevia.app.domain.model.Product
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.profile.FavoritesScreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FavoritesRouteContent(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val addedToCartLabel: String,
    private val viewCartLabel: String,
    private val favoriteProducts: State<List<Product>>,
    private val snackbarHostState: SnackbarHostState,
) {
    @Composable
    operator fun invoke(
        composableScope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry,
    ) {
        // Keyed on Unit, so the favorites load starts once when this destination enters
        // composition and is not restarted on recomposition.
        LaunchedEffect(Unit) { loadFavoritesEffect(viewModel) }
        FavoritesScreen(
            products = favoriteProducts.value,
            onBack = { navController.popBackStack() },
            onProductClick = { navController.navigate(ProductDetailRoute(it)) },
            onCatalog = {
                navController.navigate(CatalogRoute()) {
                    // A non-inclusive popUpTo keeps HomeRoute but clears every entry above it, so
                    // back from the catalog lands on home, not on favorites.
                    popUpTo(HomeRoute)
                }
            },
            onToggleFavorite = { viewModel.toggleFavorite(it) },
            onAddToCart = { productId ->
                viewModel.addToCart(productId) {
                    // The snackbar is launched in a new coroutine on the supplied scope. This
                    // happens only from the completion callback passed to addToCart, not at the
                    // moment of the click.
                    scope.launch {
                        showAddedToCartSnackbar(
                            snackbarHostState,
                            addedToCartLabel,
                            viewCartLabel,
                            navController,
                        )
                    }
                }
            },
        )
    }
}
