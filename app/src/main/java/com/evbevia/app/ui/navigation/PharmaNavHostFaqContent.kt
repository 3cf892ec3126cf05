/*
 * Shows the FAQ destination, whose only action, back, pops the navigation back stack.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evbevia.app.ui.profile.FaqScreen

internal class PharmaNavHostFaqContent(
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Keying remember on navController gives FaqScreen the same callback across
        // recompositions, and the trailing Unit discards the Boolean that popBackStack returns.
        FaqScreen(
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
        )
    }
}
