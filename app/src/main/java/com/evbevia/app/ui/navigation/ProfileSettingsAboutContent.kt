/*
 * Holds three destination composables: profile, settings and about. Each reads State holders
 * passed in by the caller, and Settings also collects three view-model flows itself. Each turns
 * screen callbacks into navigation calls or view-model calls. Profile and About both get the
 * version label from appVersionName, remembered per Context so the package-manager lookup is not
 * repeated on recomposition. A failed lookup yields an empty label rather than an exception.
 */
package com.evbevia.app.ui.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.evbevia.app.R
import com.evbevia.app.domain.model.AppConfig
import com.evbevia.app.domain.model.Order
import com.evbevia.app.domain.model.Product
import com.evbevia.app.domain.model.UserProfile
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.profile.AboutScreen
import com.evbevia.app.ui.profile.ProfileScreen
import com.evbevia.app.ui.profile.SettingsScreen

/** The installed version name, or "" when the package manager cannot tell. */
private fun appVersionName(context: Context): String =
    runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
        .getOrNull().orEmpty()

// Profile tab destination: refreshes the profile and favourites on entry.
@Composable
internal fun ProfileContent(
    viewModel: MainViewModel,
    navController: NavHostController,
    walletTitle: String,
    isLoggedIn: State<Boolean>,
    blogTitle: String,
    user: State<UserProfile?>,
    orders: State<List<Order>>,
    favoriteProducts: State<List<Product>>,
    context: Context,
    biometricUnlockEnabled: State<Boolean>,
) {
    // Keyed on Unit, so the two loads run once each time the tab enters composition rather than on
    // every recomposition. Both calls are made in order from the one effect coroutine.
    LaunchedEffect(Unit) {
        viewModel.refreshProfile()
        viewModel.loadFavorites()
    }
    // Recomputed only when a different Context is passed in. Otherwise the stored string is
    // reused.
    val version = remember(context) { appVersionName(context) }
    // The counts are plain list sizes, so empty lists show 0. onWallet reads isLoggedIn.value when
    // tapped, not when composed, so it follows the current login state. A signed-in user goes to
    // the wallet-charge destination; anyone else gets a web view of "/wallet/dashboard/".
    ProfileScreen(
        user = user.value,
        isLoggedIn = isLoggedIn.value,
        ordersCount = orders.value.size,
        favoritesCount = favoriteProducts.value.size,
        biometricUnlockEnabled = biometricUnlockEnabled.value,
        appVersion = version,
        onBiometricChange = { viewModel.setBiometricUnlockEnabled(it) },
        onEditProfile = { navController.navigate(EditProfileRoute) },
        onOrders = { navController.navigate(OrdersRoute) },
        onFavorites = { navController.navigate(FavoritesRoute) },
        onWallet = {
            if (isLoggedIn.value) navController.navigate(WalletChargeRoute)
            else navController.navigate(WebViewRoute(walletTitle, "/wallet/dashboard/"))
        },
        onSettings = { navController.navigate(SettingsRoute) },
        onAbout = { navController.navigate(AboutRoute) },
        onBlog = { navController.navigate(WebViewRoute(blogTitle, "/blog/")) },
        onSignOut = { viewModel.logout() },
        onLogin = { navController.navigate(LoginRoute) },
        onRegister = { navController.navigate(RegisterRoute) },
    )
}

// Settings destination: every control goes through its adapter action.
@Composable
internal fun SettingsContent(
    viewModel: MainViewModel,
    navController: NavHostController,
    context: Context,
    shareAppChooser: String,
    themeMode: State<String>,
    biometricUnlockEnabled: State<Boolean>,
    catalogGridView: State<Boolean>,
    isOnline: State<Boolean>,
) {
    // These three values come from view-model flows collected here, while theme, biometric, grid
    // and online state arrive as State parameters. Reading through the delegates recomposes the
    // screen whenever any of them changes.
    val language by viewModel.language.collectAsState()
    val notificationsEnabled by viewModel.notificationsEnabled.collectAsState()
    val cartReminderEnabled by viewModel.cartReminderEnabled.collectAsState()
    // Each action is remembered against the view model, so SettingsScreen receives the same
    // callback instances across recompositions. They are rebuilt only if a different view model is
    // passed.
    val setLanguage = remember(viewModel) { SetLanguageAction(viewModel) }
    val setThemeMode = remember(viewModel) { SetThemeModeAction(viewModel) }
    val setNotifications = remember(viewModel) { SetNotificationsAction(viewModel) }
    val setCartReminder = remember(viewModel) { SetCartReminderAction(viewModel) }
    val setBiometricUnlock = remember(viewModel) { SetBiometricUnlockAction(viewModel) }
    val setCatalogGridView = remember(viewModel) { SetCatalogGridViewAction(viewModel) }
    val syncCatalog = remember(viewModel) { SyncCatalogAction(viewModel) }
    val clearRecentSearches = remember(viewModel) { ClearRecentSearchesAction(viewModel) }
    val clearRecentlyViewed = remember(viewModel) { ClearRecentlyViewedAction(viewModel) }
    SettingsScreen(
        language = language,
        themeMode = themeMode.value,
        notificationsEnabled = notificationsEnabled,
        cartReminderEnabled = cartReminderEnabled,
        biometricUnlockEnabled = biometricUnlockEnabled.value,
        catalogGridView = catalogGridView.value,
        isOnline = isOnline.value,
        onBack = { navController.popBackStack() },
        onLanguageChange = setLanguage,
        onThemeModeChange = setThemeMode,
        onNotificationsChange = setNotifications,
        onCartReminderChange = setCartReminder,
        onBiometricChange = setBiometricUnlock,
        onCatalogGridViewChange = setCatalogGridView,
        onSyncCatalog = syncCatalog,
        onClearRecentSearches = clearRecentSearches,
        onClearRecentlyViewed = clearRecentlyViewed,
        onShareApp = {
            val intent = Intent(Intent.ACTION_SEND).apply {
                // A plain-text send intent whose subject and body come from string resources. The
                // chooser below is titled with shareAppChooser.
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_app_subject))
                putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text))
            }
            val chooser = Intent.createChooser(intent, shareAppChooser)
            // Outside an activity the chooser needs a task of its own.
            if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        },
    )
}

// About destination: the site name from the live config, the installed version and the privacy page.
@Composable
internal fun AboutContent(navController: NavHostController, appConfig: State<AppConfig>) {
    // Unlike the other two destinations, this one takes its Context from the composition local
    // instead of a parameter. siteName is read from appConfig on each recomposition, so a config
    // update shows without re-entering the screen.
    val context = LocalContext.current
    val version = remember(context) { appVersionName(context) }
    AboutScreen(
        siteName = appConfig.value.siteName,
        appVersion = version,
        onBack = { navController.popBackStack() },
        onPrivacy = { navController.navigate(PrivacyRoute) },
    )
}
