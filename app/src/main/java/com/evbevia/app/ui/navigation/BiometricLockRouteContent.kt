/*
 * Shows the biometric lock screen as a navigation destination and sends both of its outcomes to
 * the home route. Unlocking navigates straight to home. Signing out first calls the view model's
 * logout and then navigates the same way.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.auth.BiometricLockScreen

class BiometricLockRouteContent(
    private val navController: NavHostController,
    private val viewModel: MainViewModel,
) {
    @Composable
    operator fun invoke(
        composableScope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry,
    ) {
        BiometricLockScreen(
            onUnlocked = {
                navController.navigate(HomeRoute) {
                    // An inclusive popUpTo also removes the lock entry itself, so pressing back
                    // from home cannot return to the lock screen.
                    popUpTo(BiometricLockRoute) { inclusive = true }
                }
            },
            onSignOut = {
                viewModel.logout()
                navController.navigate(HomeRoute) {
                    popUpTo(BiometricLockRoute) { inclusive = true }
                }
            },
        )
    }
}
