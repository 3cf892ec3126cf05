/*
 * Binds the catalog destination to CatalogScreen. The CatalogRoute decoded from the back stack
 * gives the group and query, and a launched effect loads the matching catalog. The screen reads
 * each State's current value, so it recomposes when those values change. User actions go back to
 * the view model or navigate, and cart adds show a snackbar whose action opens the cart.
 */
package com.evbevia.app.ui.navigation

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.evbevia.app.domain.model.MedicineGroup
import com.evbevia.app.domain.model.Product
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.catalog.CatalogScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun CatalogRouteContent(
    backStackEntry: NavBackStackEntry,
    viewModel: MainViewModel,
    cartCount: Int,
    navController: NavHostController,
    scope: CoroutineScope,
    addedToCartLabel: String,
    viewCartLabel: String,
    catalogGridViewState: State<Boolean>,
    context: Context,
    productsState: State<List<Product>>,
    groupsState: State<List<MedicineGroup>>,
    searchSuggestionsState: State<List<String>>,
    recentSearchesState: State<List<String>>,
    isOnlineState: State<Boolean>,
    isLoadingState: State<Boolean>,
    isRefreshingState: State<Boolean>,
    catalogHasMoreState: State<Boolean>,
    errorState: State<String?>,
    usesNativeApiState: State<Boolean>,
    snackbarHostState: SnackbarHostState,
) {
    // toRoute decodes the entry's arguments, so group and query are those the destination was
    // navigated with.
    val route: CatalogRoute = backStackEntry.toRoute()
    // Keyed on group and query, the load reruns only when either changes, not on every
    // recomposition; a key change cancels the running load first.
    LaunchedEffect(route.group, route.query) {
        loadCatalogForRoute(viewModel, route)
    }
    // Lambdas wrapped in remember(viewModel) keep one instance across recompositions until the
    // view model changes; the others capture route or state and are rebuilt each time.
    CatalogScreen(
        products = productsState.value,
        medicineGroups = groupsState.value,
        selectedGroup = route.group,
        initialQuery = route.query,
        searchSuggestions = searchSuggestionsState.value,
        recentSearches = recentSearchesState.value,
        cartCount = cartCount,
        isOnline = isOnlineState.value,
        isLoading = isLoadingState.value,
        isRefreshing = isRefreshingState.value,
        hasMore = catalogHasMoreState.value,
        error = errorState.value,
        usesNativeApi = usesNativeApiState.value,
        onSearchChange = remember(viewModel) { LoadSearchSuggestionsFunction(viewModel) },
        onSearch = remember(viewModel) { SearchProductsFunction(viewModel) },
        onClearSearch = { viewModel.clearSearchSuggestions(); viewModel.loadCatalog(route.group) },
        onRefresh = remember(viewModel) { SyncCatalogFunction(viewModel) },
        onProductClick = { navController.navigate(ProductDetailRoute(it)) },
        onAddToCart = {
            viewModel.addToCart(it) {
                // showSnackbar suspends until the snackbar is dismissed or its action is tapped,
                // so it runs in its own coroutine in the passed scope.
                scope.launch {
                    val result = snackbarHostState.showSnackbar(message = addedToCartLabel, actionLabel = viewCartLabel)
                    // Only a tap on the view-cart action navigates; a dismissal or timeout leaves
                    // the user on the catalog.
                    if (result == SnackbarResult.ActionPerformed) navController.navigate(CartRoute)
                }
            }
        },
        onLoadMore = remember(viewModel) { LoadMoreCatalogFunction(viewModel) },
        onCartClick = {
            navController.navigate(CartRoute)
        },
        onCleanNativeCatalog = { viewModel.clearNativeCatalogPreference() },
        isGridView = catalogGridViewState.value,
        onToggleCatalogView = { viewModel.setCatalogGridView(!catalogGridViewState.value) },
        onAddQuantityToCart = { id, qty ->
            viewModel.addToCart(id, qty) {
                // Same flow as the single add, but the message depends on qty, e.g. 2 gives the
                // counted string.
                scope.launch {
                    addQuantitySnackbar(snackbarHostState, qty, context, addedToCartLabel, viewCartLabel, navController)
                }
            }
        },
        // A group chip opens the catalog of that group (null: all) in place of this one.
        onGroupClick = { slug -> navController.navigate(CatalogRoute(group = slug)) { popUpTo<CatalogRoute> { inclusive = true } } },
    )
}
