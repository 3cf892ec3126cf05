/*
 * Shows the privacy destination: back pops the stack, and the web version pushes WebViewRoute with
 * privacyTitle and the /privacy/ path.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evbevia.app.ui.profile.PrivacyScreen

internal class PharmaNavHostPrivacyContent(
    private val navController: NavHostController,
    private val privacyTitle: String,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // popBackStack returns a Boolean, so the trailing Unit makes the back lambda return Unit.
        // Each remember is keyed on the values its lambda captures.
        PrivacyScreen(
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
            onWebVersion = remember(navController, privacyTitle) {
                { navController.navigate(WebViewRoute(privacyTitle, "/privacy/")); Unit }
            },
        )
    }
}
