/*
 * Renders the support hub destination and wires each of its actions. Back pops the stack, and live
 * support opens the web view on the live-support path with the auto and embed query flags. Guide,
 * FAQ and assistant push their routes, and share starts a system share chooser. Every callback is
 * remembered with the values it captures as keys, so the screen gets the same lambdas across
 * recompositions until one of those values changes.
 */
package com.evbevia.app.ui.navigation

import android.content.Context
import android.content.Intent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evbevia.app.R
import com.evbevia.app.domain.model.AppConfig
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.profile.SupportHubScreen

internal class PharmaNavHostSupportHubContent(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
    private val supportWebTitle: String,
    private val context: Context,
    private val shareAppChooser: String,
    private val appConfig: State<AppConfig>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        viewModel.language.collectAsState()
        // appConfig.value is read during composition, so a new AppConfig recomposes this call with
        // the updated siteName.
        SupportHubScreen(
            siteName = appConfig.value.siteName,
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
            onLiveSupport = remember(navController, supportWebTitle) { { navController.navigate(WebViewRoute(supportWebTitle, "/support/live/?auto=1&embed=1")); Unit } },
            onGuide = remember(navController) { { navController.navigate(GuideRoute); Unit } },
            onFaq = remember(navController) { { navController.navigate(FaqRoute); Unit } },
            onShare = remember(context, shareAppChooser) {
                {
                    // Opens the system share sheet with the app's share text
                    val intent = Intent(Intent.ACTION_SEND)
                    // The plain-text MIME type limits the chooser to apps that accept text shares.
                    intent.type = "text/plain"
                    // The subject and text are read from resources when share is tapped, not when
                    // the lambda is remembered.
                    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_app_subject))
                    intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text))
                    // createChooser shows the system picker, titled shareAppChooser, on every
                    // share.
                    context.startActivity(Intent.createChooser(intent, shareAppChooser))
                }
            },
            onAssistant = remember(navController) { { navController.navigate(AiChatRoute); Unit } },
        )
    }
}
