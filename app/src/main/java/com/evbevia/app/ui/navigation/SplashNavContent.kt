/*
 * Shows the splash screen with a loading state until initialization finishes. After that, it picks
 * the first screen that applies from the permission, onboarding, biometric and login flags, then
 * navigates there once.
 */
package com.evbevia.app.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evbevia.app.domain.model.AppConfig
import com.evbevia.app.ui.splash.SplashScreen
import com.evbevia.app.util.hasOnboardingPermissions

@Composable
internal fun AnimatedContentScope.SplashNavContent(
    entry: NavBackStackEntry,
    isInitialized: Boolean,
    context: Context,
    permissionsGranted: Boolean,
    onboardingSeen: Boolean,
    biometricUnlockEnabled: Boolean,
    isLoggedIn: Boolean,
    navController: NavHostController,
    appConfig: AppConfig,
    progressMessage: String
) {
    SplashScreen(
        siteName = appConfig.siteName,
        statusMessage = progressMessage,
        isLoading = !isInitialized
    )
    // The effect restarts whenever any of these five flags changes. The context, navController,
    // appConfig and progressMessage values are not keys, so changes to them alone do not rerun it.
    LaunchedEffect(isInitialized, permissionsGranted, onboardingSeen, biometricUnlockEnabled, isLoggedIn) {
        // Once initialization is done, leave the splash screen for the first screen that applies
        if (isInitialized) {
            val hasRuntimePermissions = hasOnboardingPermissions(context)
            // The branches are checked in order and the first match wins. For example, if the
            // permission and onboarding checks pass, biometricUnlockEnabled is true and isLoggedIn
            // is false, the destination falls through to HomeRoute.
            val destination = when {
                // Both checks must fail to show PermissionsRoute. If permissionsGranted is false
                // but the runtime check already passes, the permissions screen is skipped.
                !permissionsGranted && !hasRuntimePermissions -> PermissionsRoute
                !onboardingSeen -> OnboardingRoute
                biometricUnlockEnabled && isLoggedIn -> BiometricLockRoute
                else -> HomeRoute
            }
            navController.navigate(destination) {
                // Inclusive popUpTo removes the splash screen from the back stack, so pressing
                // back does not return to it.
                popUpTo(SplashRoute) { inclusive = true }
            }
        }
    }
}
