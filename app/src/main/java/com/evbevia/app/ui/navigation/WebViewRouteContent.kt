/*
 * Shows the web page destination. It decodes the typed WebViewRoute from the back stack entry and
 * passes its title and path to the web view screen, together with the view model's cookie sync and
 * active base URL. Back pops the stack, and product clicks from the page open product detail.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute

import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.webview.EvbeViaViewScreen

class WebViewRouteContent(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        composableScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val route = entry.toRoute<WebViewRoute>()
        // Keyed on the path, so the cookie sync runs when this entry enters composition and
        // restarts only if the path key changes.
        LaunchedEffect(route.path) {
            viewModel.syncCookiesForWebView()
        }
        EvbeViaViewScreen(
            title = route.title,
            path = route.path,
            onBack = { navController.popBackStack() },
            cookieSync = viewModel.cookieSync,
            onProductClick = { navController.navigate(ProductDetailRoute(it)) },
            baseUrl = viewModel.activeBaseUrl(),
        )
    }
}
