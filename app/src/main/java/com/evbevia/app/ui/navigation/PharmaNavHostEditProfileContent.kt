/*
 * Renders the profile editing destination from the user and auth loading and error states. Saving
 * updates the profile through the view model and, only after its completion callback runs, returns
 * to the previous screen.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evbevia.app.domain.model.UserProfile
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.profile.EditProfileScreen

internal class PharmaNavHostEditProfileContent(
    private val navController: NavHostController,
    private val viewModel: MainViewModel,
    private val userDelegate: State<UserProfile?>,
    private val authLoadingDelegate: State<Boolean>,
    private val authErrorDelegate: State<String?>
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // These reads subscribe the screen to auth state, so a running or failed update shows
        // without leaving the screen.
        val user = userDelegate.value
        val isLoading = authLoadingDelegate.value
        val error = authErrorDelegate.value
        EditProfileScreen(
            user = user,
            isLoading = isLoading,
            error = error,
            onBack = {
                navController.popBackStack()
            },
            onSave = { firstName, lastName, email, address ->
                viewModel.updateProfile(firstName, lastName, email, address) {
                    // Pop first, then reload the checkout, so a checkout screen reached from here
                    // shows a summary built from the saved profile.
                    navController.popBackStack()
                    viewModel.loadCheckout()
                }
            }
        )
    }
}
