/*
 * Builds the continue action for the permission step from callbacks the caller supplies. It passes
 * that action and the special-permission callback to the screen. Where the user lands after
 * continuing depends on the onboardingSeen State, read at the moment they continue.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evbevia.app.ui.permissions.PermissionsScreen
import com.evbevia.app.util.SpecialPermission
import com.evbevia.app.util.getDeniedPermissions

/**
 * Permission explainer. Continuing requests any runtime permissions that are
 * still denied, then moves on to home (or onboarding if it hasn't been seen).
 */
internal class PermissionsDestination(
    private val onRequestPermissions: (Array<String>) -> Unit,
    private val onboardingSeen: State<Boolean>,
    private val navController: NavHostController,
    private val onRequestSpecialPermission: (SpecialPermission) -> Unit,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val context = LocalContext.current
        // Remembered so one lambda is reused across recompositions and rebuilt only when a key
        // changes. onboardingSeen is read through .value inside, so its current value picks the
        // target.
        val moveOn = remember(context, onRequestPermissions, onboardingSeen, navController) {
            {
                val denied = getDeniedPermissions(context)
                // The callback returns Unit, so navigation below runs straight after it without
                // any result from the request.
                if (denied.isNotEmpty()) onRequestPermissions(denied)
                // Remove the permissions screen from the back stack.
                navController.navigate(if (onboardingSeen.value) HomeRoute else OnboardingRoute) {
                    popUpTo(PermissionsRoute) { inclusive = true }
                }
            }
        }
        PermissionsScreen(
            onContinue = moveOn,
            onRequestSpecial = onRequestSpecialPermission,
        )
    }
}
