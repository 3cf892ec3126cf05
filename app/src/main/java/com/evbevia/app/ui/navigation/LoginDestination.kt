/*
 * Shows the login screen as an animated navigation destination. It sends the phone and password to
 * the view model and opens registration or password reset on request. The callback given to login
 * pops the back stack.
 */
package com.evbevia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.auth.LoginScreen

internal class LoginDestination(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
    private val authLoading: State<Boolean>,
    private val authError: State<String?>,
) : AnimatedContentComposable {
    @Composable
    override fun invoke(transitionScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Reading each State's value here makes this destination recompose when the shared loading
        // or error value changes.
        LoginScreen(
            onLogin = { phone, password -> viewModel.login(phone, password) { navController.popBackStack() } },
            onOpenRegister = { navController.navigate(RegisterRoute) },
            onOpenForgotPassword = { navController.navigate(PasswordResetRoute) },
            loadingState = authLoading.value,
            error = authError.value,
        )
    }
}
