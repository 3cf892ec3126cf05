/*
 * Shows the password reset destination: back pops the stack, and onOpenInBrowser navigates inside
 * this NavHost to WebViewRoute with passwordResetTitle and the /password-reset/ path.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evbevia.app.ui.auth.PasswordResetScreen

internal class PharmaNavHostPasswordResetContent(
    private val navController: NavHostController,
    private val passwordResetTitle: String,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Both lambdas are remembered, so the screen keeps the same callbacks between
        // recompositions. The web lambda is rebuilt only when navController or passwordResetTitle
        // changes.
        PasswordResetScreen(
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
            onOpenInBrowser = remember(navController, passwordResetTitle) {
                { navController.navigate(WebViewRoute(passwordResetTitle, "/password-reset/")); Unit }
            },
        )
    }
}
