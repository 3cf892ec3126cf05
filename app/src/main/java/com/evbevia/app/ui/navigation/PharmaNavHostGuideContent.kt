/*
 * Shows the guide destination with two actions: back pops the stack, and the web version pushes
 * WebViewRoute with guideTitle and the /guide/ path.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evbevia.app.ui.profile.GuideScreen

internal class PharmaNavHostGuideContent(
    private val navController: NavHostController,
    private val guideTitle: String,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Each callback is remembered with the values it captures as keys, so a new guideTitle
        // rebuilds only the web-version lambda.
        GuideScreen(
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
            onWebVersion = remember(navController, guideTitle) {
                { navController.navigate(WebViewRoute(guideTitle, "/guide/")); Unit }
            },
        )
    }
}
