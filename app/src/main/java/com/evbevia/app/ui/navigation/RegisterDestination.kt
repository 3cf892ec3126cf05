/*
 * Shows the registration form and turns a submission into one of four outcomes: an OTP step,
 * direct entry to home, a message asking the user to sign in, or a web registration page when the
 * view model falls back. For phones that isIranianPhone accepts, SMS permissions are requested on
 * submit. SMS retrieval is started before the app moves to the OTP route.
 */
package com.evbevia.app.ui.navigation

import android.Manifest
import android.app.Activity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evbevia.app.R
import com.evbevia.app.sms.SmsRetrieverHelper
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.auth.RegisterScreen
import com.evbevia.app.ui.auth.isIranianPhone

internal class RegisterDestination(
    private val onRequestPermissions: (Array<String>) -> Unit,
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
    private val registrationTitle: String,
    private val authLoading: State<Boolean>,
    private val authError: State<String?>,
) : AnimatedContentComposable {
    @Composable
    override fun invoke(transitionScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The context is captured during composition because the registration callbacks run later,
        // outside composition, where LocalContext cannot be read.
        val context = LocalContext.current
        RegisterScreen(
            onRegister = { phone, password, first, last, email, address ->
                if (isIranianPhone(phone)) {
                    // The request is fired and registration starts right after it without waiting
                    // for a result.
                    onRequestPermissions(arrayOf(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS))
                }
                viewModel.initiateRegistration(
                    phone = phone,
                    password = password,
                    firstName = first,
                    lastName = last,
                    email = email,
                    address = address,
                    onSuccess = { result ->
                        if (result.requiresOtp && isIranianPhone(phone)) {
                            (context as? Activity)?.let(SmsRetrieverHelper::start)
                            // The OTP screen is reached only for such phones. A requiresOtp result
                            // for any other phone falls through to the authenticated or message
                            // branches.
                            navController.navigate(OtpRoute(phone))
                        } else if (result.authenticated) {
                            // Inclusive popUpTo clears login and this screen from the back stack,
                            // so pressing back from home does not return to the login screens.
                            navController.navigate(HomeRoute) { popUpTo(LoginRoute) { inclusive = true } }
                        } else {
                            // Uses the result's own message when it has one, otherwise the app's
                            // localized prompt to sign in.
                            viewModel.showMessage(result.message ?: context.getString(R.string.registration_complete_sign_in))
                        }
                    },
                    onFallbackToWeb = { navController.navigate(WebViewRoute(registrationTitle, "/register/")) },
                )
            },
            onOpenLogin = { navController.navigate(LoginRoute) },
            loadingState = authLoading.value,
            error = authError.value,
        )
    }
}
