/*
 * Reads the product id from the back-stack entry's typed route, starts a load for it through the
 * view model, and renders the detail screen from State holders the caller supplies. Reading each
 * holder's value during composition subscribes this content to it, so any change recomposes the
 * screen with fresh detail, reviews, loading, error and favorite values. Screen actions go back to
 * the view model or the nav controller. When an add to cart completes, its completion callback
 * launches a snackbar in the supplied coroutine scope.
 */
package com.evbevia.app.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.evbevia.app.data.remote.dto.ReviewDto
import com.evbevia.app.domain.model.ProductDetail
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.catalog.ProductDetailScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Composes the product-detail destination inside the nav host.
 */
internal class ProductDetailEntryContent(
    private val viewModel: MainViewModel,
    private val scope: CoroutineScope,
    private val context: Context,
    private val addedToCartLabel: String,
    private val viewCartLabel: String,
    private val navController: NavHostController,
    private val detailTitle: String,
    private val productDetailState: State<ProductDetail?>,
    private val reviewsState: State<List<ReviewDto>>,
    private val isLoadingState: State<Boolean>,
    private val errorState: State<String?>,
    private val isFavoriteState: State<Boolean>,
    private val snackbarHostState: SnackbarHostState,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Decodes this entry's typed arguments, so the entry must have been reached by navigating
        // with a ProductDetailRoute.
        val route = backStackEntry.toRoute<ProductDetailRoute>()
        val productId = route.productId
        // Keyed on productId, the load runs when this entry enters composition and again only if
        // the id changes, not on every recomposition.
        LaunchedEffect(productId) { viewModel.loadProductDetail(productId) }
        val detail = productDetailState.value
        val reviews = reviewsState.value
        val isLoading = isLoadingState.value
        val error = errorState.value
        val isFavorite = isFavoriteState.value
        // A related-product click pushes a new detail entry on top, and each entry reads its own
        // route id. Back calls clearProductDetail before popping, and the reviews link opens a web
        // view with detailTitle as its title.
        ProductDetailScreen(
            productDetail = detail,
            reviews = reviews,
            isLoading = isLoading,
            error = error,
            isFavorite = isFavorite,
            onAddToCart = { qty ->
                viewModel.addToCart(productId, qty) {
                    // The add-to-cart completion is not composable and showing a snackbar
                    // suspends, so the work is launched in the supplied scope. The quantity passed
                    // to the screen callback is reused for the message.
                    scope.launch {
                        showAddedQuantitySnackbar(
                            snackbarHostState = snackbarHostState,
                            qty = qty,
                            context = context,
                            addedToCartLabel = addedToCartLabel,
                            viewCartLabel = viewCartLabel,
                            navController = navController,
                        )
                    }
                }
            },
            onBack = { viewModel.clearProductDetail(); navController.popBackStack() },
            onToggleFavorite = { viewModel.toggleFavorite(productId) },
            onRelatedProductClick = { id -> navController.navigate(ProductDetailRoute(id)) },
            onOpenReviewsWebView = { path -> navController.navigate(WebViewRoute(detailTitle, path)) },
        )
    }
}
