/*
 * Shows onboarding with the current app config and API flag, and when the user finishes, records
 * completion in the view model and moves to home.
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
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.onboarding.OnboardingScreen

/** Content of the onboarding destination; finishing it replaces onboarding with home. */
internal class OnboardingDestination(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
    private val appConfigDelegate: State<AppConfig?>,
    private val usesNativeApiDelegate: State<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Delegated reads subscribe to both states, so the screen recomposes when either one
        // changes.
        val appConfig by appConfigDelegate
        val usesNativeApi by usesNativeApiDelegate
        val completeOnboarding: () -> Unit =
            remember(viewModel, navController) {
                {
                    // Completion is recorded before navigating, within the same callback.
                    viewModel.completeOnboarding()
                    // Popping up to and including the onboarding route removes it from the back
                    // stack, so pressing back on home does not reopen onboarding.
                    navController.navigate(HomeRoute) {
                        popUpTo(OnboardingRoute) { inclusive = true }
                    }
                }
            }
        OnboardingScreen(
            appConfig = appConfig,
            usesNativeApi = usesNativeApi,
            onFinish = completeOnboarding,
        )
    }
}
