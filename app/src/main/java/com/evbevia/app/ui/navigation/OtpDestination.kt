/*
 * Shows the one-time-code screen for the phone carried in the typed route, and verifies or resends
 * codes through the view model. For phones that isIranianPhone accepts, SMS retrieval starts once
 * when the destination enters composition. A verified code leads to home and clears the login
 * screens from the back stack.
 */
package com.evbevia.app.ui.navigation

import android.app.Activity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.evbevia.app.sms.SmsRetrieverHelper
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.auth.OtpScreen
import com.evbevia.app.ui.auth.isIranianPhone

internal class OtpDestination(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
    private val authLoading: State<Boolean>,
    private val authError: State<String?>,
) : AnimatedContentComposable {
    @Composable
    override fun invoke(transitionScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val route: OtpRoute = backStackEntry.toRoute()
        val context = LocalContext.current
        // Keyed on Unit, so retrieval starts once each time this entry enters composition, not on
        // every recomposition.
        LaunchedEffect(Unit) {
            // If the context is not an Activity, the safe cast yields null and no retrieval is
            // started.
            if (isIranianPhone(route.phone)) (context as? Activity)?.let(SmsRetrieverHelper::start)
        }
        OtpScreen(
            phone = route.phone,
            onVerify = { code ->
                viewModel.verifyOtp(route.phone, code) {
                    // Inclusive popUpTo removes the login entry and everything above it, so
                    // pressing back from home does not return to login or this screen.
                    navController.navigate(HomeRoute) { popUpTo(LoginRoute) { inclusive = true } }
                }
            },
            onResend = { viewModel.resendOtp(route.phone) },
            // Code updates need no handling here
            onCodeChange = { },
            loadingState = authLoading.value,
            error = authError.value,
        )
    }
}
