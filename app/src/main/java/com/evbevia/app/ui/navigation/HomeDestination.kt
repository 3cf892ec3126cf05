/*
 * Renders the home screen from a set of Compose State holders and turns each of its user actions
 * into a navigation call or a MainViewModel call. The class is built with the states and the
 * controller up front, then invoked as a composable. Each recomposition reads the current values
 * through delegates and passes them to HomeScreen as plain data. The wallet and orders actions
 * read the login state only when tapped, so a login change picks a different route without
 * rebuilding them.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.evbevia.app.domain.model.AppConfig
import com.evbevia.app.domain.model.MedicineGroup
import com.evbevia.app.domain.model.Order
import com.evbevia.app.domain.model.Product
import com.evbevia.app.domain.model.UserProfile
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.home.HomeScreen

/** Content of the home destination, wiring the home screen's actions to navigation. */
internal class HomeDestination(
    private val cartCount: Int,
    private val navController: NavHostController,
    private val viewModel: MainViewModel,
    private val isLoggedInDelegate: State<Boolean>,
    private val walletTitle: String,
    private val appConfigDelegate: State<AppConfig?>,
    private val groupsDelegate: State<List<MedicineGroup>>,
    private val featuredProductsDelegate: State<List<Product>>,
    private val productsDelegate: State<List<Product>>,
    private val userDelegate: State<UserProfile?>,
    private val favoriteProductsDelegate: State<List<Product>>,
    private val ordersDelegate: State<List<Order>>,
    private val isLoadingDelegate: State<Boolean>,
    private val isRefreshingDelegate: State<Boolean>,
    private val isOnlineDelegate: State<Boolean>,
    private val usesNativeApiDelegate: State<Boolean>,
    private val recentlyViewedDelegate: State<List<Product>>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Reading through these delegates during composition subscribes this content to every
        // state, so a change in any of them recomposes the screen with fresh values.
        val appConfig by appConfigDelegate
        val groups by groupsDelegate
        val featuredProducts by featuredProductsDelegate
        val products by productsDelegate
        val user by userDelegate
        val isLoggedIn by isLoggedInDelegate
        val favoriteProducts by favoriteProductsDelegate
        val orders by ordersDelegate
        val isLoading by isLoadingDelegate
        val isRefreshing by isRefreshingDelegate
        val isOnline by isOnlineDelegate
        val usesNativeApi by usesNativeApiDelegate
        val recentlyViewed by recentlyViewedDelegate
        // Remembering keeps the same lambda instance across recompositions, and it is rebuilt only
        // when navController changes; the remembered actions below follow the same pattern with
        // their own keys.
        val navigateToCatalog: () -> Unit =
          remember(navController) { { navController.navigate(CatalogRoute()) } }
        // A search both opens the catalog with the query carried in its route and asks the view
        // model to run the same query.
        val navigateToSearch: (String) -> Unit =
          remember(navController, viewModel) {
            { query ->
              navController.navigate(CatalogRoute(query = query))
              viewModel.searchProducts(query)
            }
          }
        val navigateToCategory: (String) -> Unit =
          remember(navController) { { slug -> navController.navigate(CatalogRoute(group = slug)) } }
        val navigateToProduct: (String) -> Unit =
          remember(navController) { { productId -> navController.navigate(ProductDetailRoute(productId)) } }
        val navigateToSupport: () -> Unit =
          remember(navController) { { navController.navigate(SupportHubRoute) } }
        // Signed-in users charge the wallet natively; guests get the web dashboard.
        val navigateToWallet: () -> Unit =
          remember(navController, walletTitle, isLoggedInDelegate) {
            {
              // The login flag is read from the State at tap time rather than from the captured
              // isLoggedIn value, so the branch follows the current sign-in state even though the
              // lambda is remembered.
              if (isLoggedInDelegate.value) {
                navController.navigate(WalletChargeRoute)
              } else {
                navController.navigate(WebViewRoute(title = walletTitle, path = "/wallet/dashboard/"))
              }
            }
          }
        // refreshData runs viewModel.syncCatalog() with no arguments through SyncCatalogRef, while
        // the pull gesture gets its own separate handler.
        val refreshData: () -> Unit = remember(viewModel) { SyncCatalogRef(viewModel) }
        val refreshHomePullAction: () -> Unit = remember(viewModel) { RefreshHomeRef(viewModel) }
        val openFavorites: () -> Unit =
          remember(navController, viewModel) {
            {
              // Favorites are requested from the view model before the favorites route is pushed,
              // both in the same tap.
              viewModel.loadFavorites()
              navController.navigate(FavoritesRoute)
            }
          }
        val openCart: () -> Unit = remember(navController) { { navController.navigate(CartRoute) } }
        val navigateToOrdersRoute =
            remember(navController, isLoggedInDelegate) { {
                navigateToOrders(navController, isLoggedInDelegate)
            } }
        val navigateToSettings =
            remember(navController) { { navController.navigate(SettingsRoute) } }
        val navigateToLogin =
            remember(navController) { { navController.navigate(LoginRoute) } }
        // Only the first 12 products are passed as popular, so 30 loaded products give 12 and 5
        // give all 5; the favorite and order counts are the sizes of their lists.
        HomeScreen(
            appConfig = appConfig,
            groups = groups,
            featuredProducts = featuredProducts,
            popularProducts = products.take(12),
            user = user,
            isLoggedIn = isLoggedIn,
            cartCount = cartCount,
            favoriteCount = favoriteProducts.size,
            ordersCount = orders.size,
            isLoading = isLoading,
            isRefreshing = isRefreshing,
            isOnline = isOnline,
            usesNativeApi = usesNativeApi,
            onOpenCatalog = navigateToCatalog,
            onSearch = navigateToSearch,
            onOpenCategory = navigateToCategory,
            onOpenProduct = navigateToProduct,
            onOpenSupport = navigateToSupport,
            onOpenWallet = navigateToWallet,
            onRefreshData = refreshData,
            onRefreshPull = refreshHomePullAction,
            onOpenFavorites = openFavorites,
            onOpenCart = openCart,
            onOpenOrders = navigateToOrdersRoute,
            onOpenSettings = navigateToSettings,
            onOpenLogin = navigateToLogin,
            recentlyViewed = recentlyViewed,
            onClearRecentlyViewed = remember(viewModel) { ClearRecentlyViewedRef(viewModel) }
        )
    }

    // Orders need an account; guests are sent to login instead.
    private fun navigateToOrders(
        navController: NavHostController,
        isLoggedInDelegate: State<Boolean>,
    ) {
        // As with the wallet action, the State is read when the action runs, so a guest who signs
        // in later reaches orders without the lambda being rebuilt.
        if (isLoggedInDelegate.value) {
            navController.navigate(OrdersRoute)
        } else {
            navController.navigate(LoginRoute)
        }
    }
}
