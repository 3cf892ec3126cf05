/*
 * Hosts the app's navigation graph: one Compose NavHost that maps each type-safe route class to
 * the screen composable drawn for it. The class is built with the nav controller, the view model,
 * many `State` holders, plain label strings and callbacks, and only passes them on to each
 * destination. Calling the instance with the scaffold's padding draws the host, applies the shared
 * slide-and-fade transitions and registers every route. Most destinations get the `State` objects
 * rather than their values, so a destination reads a value only when it composes. `cartCount` and
 * the label strings are plain values, fixed when the instance is built.
 */
package com.evbevia.app.ui.navigation

import android.content.Context
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.evbevia.app.data.remote.dto.ReviewDto
import com.evbevia.app.domain.model.AppConfig
import com.evbevia.app.domain.model.CartItem
import com.evbevia.app.domain.model.CheckoutSummary
import com.evbevia.app.domain.model.CryptoPaymentInfo
import com.evbevia.app.domain.model.MedicineGroup
import com.evbevia.app.domain.model.Order
import com.evbevia.app.domain.model.Product
import com.evbevia.app.domain.model.ProductDetail
import com.evbevia.app.domain.model.UserProfile
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.ai.AiChatScreen
import com.evbevia.app.util.SpecialPermission
import kotlinx.coroutines.CoroutineScope

/**
 * Holds every input the destinations need. It keeps no state of its own and never changes what it
 * holds. A new value for a plain field such as `cartCount` reaches the screens only through a new
 * instance. A `State` field needs no new instance, because a new value of a `State` reaches any
 * composable that reads it.
 */
internal class PharmaNavHostContent(
    private val navController: NavHostController,
    private val startDestination: Any,
    private val appConfig: State<AppConfig>,
    private val initStatus: State<String>,
    private val isInitialized: State<Boolean>,
    private val permissionsGranted: State<Boolean>,
    private val onboardingSeen: State<Boolean>,
    private val biometricUnlockEnabled: State<Boolean>,
    private val isLoggedIn: State<Boolean>,
    private val context: Context,
    private val onRequestPermissions: (Array<String>) -> Unit,
    private val onRequestSpecialPermission: (SpecialPermission) -> Unit,
    private val viewModel: MainViewModel,
    private val usesNativeApi: State<Boolean>,
    private val groups: State<List<MedicineGroup>>,
    private val featuredProducts: State<List<Product>>,
    private val products: State<List<Product>>,
    private val user: State<UserProfile?>,
    private val cartCount: Int,
    private val favoriteProducts: State<List<Product>>,
    private val orders: State<List<Order>>,
    private val isLoading: State<Boolean>,
    private val isRefreshing: State<Boolean>,
    private val isOnline: State<Boolean>,
    private val walletTitle: String,
    private val recentlyViewed: State<List<Product>>,
    private val searchSuggestions: State<List<String>>,
    private val recentSearches: State<List<String>>,
    private val catalogHasMore: State<Boolean>,
    private val error: State<String?>,
    private val catalogGridView: State<Boolean>,
    private val scope: CoroutineScope,
    private val addedToCartLabel: String,
    private val viewCartLabel: String,
    private val productDetail: State<ProductDetail?>,
    private val reviews: State<List<ReviewDto>>,
    private val isFavorite: State<Boolean>,
    private val detailTitle: String,
    private val cartItems: State<List<CartItem>>,
    private val checkoutLoginRequired: String,
    private val blogTitle: String,
    private val themeMode: State<String>,
    private val shareAppChooser: String,
    private val supportWebTitle: String,
    private val guideTitle: String,
    private val privacyTitle: String,
    private val passwordResetTitle: String,
    private val authLoading: State<Boolean>,
    private val authError: State<String?>,
    private val registrationTitle: String,
    private val paymentLoading: State<Boolean>,
    private val paymentError: State<String?>,
    private val checkoutSummary: State<CheckoutSummary?>,
    private val paymentConfirming: State<Boolean>,
    private val cryptoPayment: State<CryptoPaymentInfo?>,
    private val paymentStatusMessage: State<String?>,
    private val paymentPaid: State<Boolean>,
    private val snackbarHostState: SnackbarHostState,
) {
    // Draws the whole graph inside the given content padding. Only the screen for the current
    // back-stack entry is composed, plus the outgoing one while a transition runs.
    // `startDestination` must be an object of one of the route types registered below, or the host
    // has no screen to start on.
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The scaffold padding goes on the NavHost itself, so every destination is inset the same
        // way. Screens do not apply it again.
        val animatedContentPadding = Modifier.padding(padding)

        // Forward and back transitions mirror each other. Going forward, the new screen fades in
        // over 280 ms and slides in from the right, starting a tenth of the width away. The old
        // screen fades out over 220 ms and drifts left by a fourteenth of the width. On a 1080 px
        // wide host that is 108 px in and 77 px out, since integer division truncates 1080/14. On
        // a pop, the signs swap: the returning screen comes from 77 px left, and the leaving one
        // exits 108 px to the right.
        NavHost(
            navController = navController,
            startDestination = startDestination,
            modifier = animatedContentPadding,
            enterTransition = {
                fadeIn(animationSpec = tween(280)) +
                    slideInHorizontally(animationSpec = tween(320)) { it / 10 }
            },
            exitTransition = {
                fadeOut(animationSpec = tween(220)) +
                    slideOutHorizontally(animationSpec = tween(280)) { -it / 14 }
            },
            popEnterTransition = {
                fadeIn(animationSpec = tween(280)) +
                    slideInHorizontally(animationSpec = tween(320)) { -it / 14 }
            },
            popExitTransition = {
                fadeOut(animationSpec = tween(220)) +
                    slideOutHorizontally(animationSpec = tween(280)) { it / 10 }
            },
        ) {
        // Splash gets plain values read here, not `State` holders. Reading `.value` inside this
        // lambda makes the splash entry recompose whenever initialization, permission, onboarding,
        // biometric or login state changes. That lets it pick its next route once `isInitialized`
        // turns true. `initStatus` is shown as the progress message.
        composable<SplashRoute> {
            SplashNavContent(
                entry = it,
                isInitialized = isInitialized.value,
                context = context,
                permissionsGranted = permissionsGranted.value,
                onboardingSeen = onboardingSeen.value,
                biometricUnlockEnabled = biometricUnlockEnabled.value,
                isLoggedIn = isLoggedIn.value,
                navController = navController,
                appConfig = appConfig.value,
                progressMessage = initStatus.value,
            )
        }
        // Destination objects like this one are built on each recomposition of the entry. They are
        // then called with the entry's animated-content scope (`this`) and its back-stack entry
        // (`it`).
        composable<PermissionsRoute> {
            PermissionsDestination(
                onRequestPermissions = onRequestPermissions,
                onboardingSeen = onboardingSeen,
                navController = navController,
                onRequestSpecialPermission = onRequestSpecialPermission,
            )(this, it)
        }
        // Gets only the controller and the view model, so any unlock state it needs must come from
        // the view model.
        composable<BiometricLockRoute> {
            BiometricLockRouteContent(navController = navController, viewModel = viewModel)(this, it)
        }
        // Receives the `State` holders themselves, so the onboarding screen reads the config and
        // API mode when it composes.
        composable<OnboardingRoute> {
            OnboardingDestination(
                viewModel = viewModel,
                navController = navController,
                appConfigDelegate = appConfig,
                usesNativeApiDelegate = usesNativeApi,
            )(this, it)
        }
        // Home takes the largest set of inputs, mostly as `State` holders. `cartCount`, though, is
        // the Int captured when this class was built, so a newer cart count appears only after the
        // host is rebuilt.
        composable<HomeRoute> {
            HomeDestination(
                navController = navController,
                viewModel = viewModel,
                isLoggedInDelegate = isLoggedIn,
                walletTitle = walletTitle,
                appConfigDelegate = appConfig,
                groupsDelegate = groups,
                featuredProductsDelegate = featuredProducts,
                productsDelegate = products,
                userDelegate = user,
                favoriteProductsDelegate = favoriteProducts,
                ordersDelegate = orders,
                isLoadingDelegate = isLoading,
                isRefreshingDelegate = isRefreshing,
                isOnlineDelegate = isOnline,
                usesNativeApiDelegate = usesNativeApi,
                cartCount = cartCount,
                recentlyViewedDelegate = recentlyViewed,
            )(this, it)
        }
        // Catalog is called as a plain composable with the back-stack entry, not through the
        // `(this, it)` form. Its snackbar uses `scope` and the shared `snackbarHostState` with the
        // added-to-cart and view-cart labels. The catalog route can reach that same snackbar host
        // from the detail, cart and favorites routes.
        composable<CatalogRoute> {
            CatalogRouteContent(
                backStackEntry = it,
                viewModel = viewModel,
                cartCount = cartCount,
                navController = navController,
                scope = scope,
                addedToCartLabel = addedToCartLabel,
                viewCartLabel = viewCartLabel,
                catalogGridViewState = catalogGridView,
                context = context,
                productsState = products,
                groupsState = groups,
                searchSuggestionsState = searchSuggestions,
                recentSearchesState = recentSearches,
                isOnlineState = isOnline,
                isLoadingState = isLoading,
                isRefreshingState = isRefreshing,
                catalogHasMoreState = catalogHasMore,
                errorState = error,
                usesNativeApiState = usesNativeApi,
                snackbarHostState = snackbarHostState,
            )
        }
        // The product detail screen shares `isLoading` and `error` with the catalog and home
        // screens. It does not have its own. Whatever one of them last wrote into those holders is
        // what the detail screen sees when it composes.
        composable<ProductDetailRoute> {
            ProductDetailEntryContent(
                viewModel = viewModel,
                scope = scope,
                context = context,
                addedToCartLabel = addedToCartLabel,
                viewCartLabel = viewCartLabel,
                navController = navController,
                detailTitle = detailTitle,
                productDetailState = productDetail,
                reviewsState = reviews,
                isLoadingState = isLoading,
                errorState = error,
                isFavoriteState = isFavorite,
                snackbarHostState = snackbarHostState,
            )(this, it)
        }
        // The cart gets the login state and the login-required message. That lets it react to a
        // checkout attempt by a user who is not logged in, and it does so through `scope` and the
        // snackbar host.
        composable<CartRoute> {
            PharmaNavHostCartContent(
                viewModel = viewModel,
                isLoggedIn = isLoggedIn,
                scope = scope,
                checkoutLoginRequired = checkoutLoginRequired,
                navController = navController,
                cartItems = cartItems,
                isLoading = isLoading,
                snackbarHostState = snackbarHostState,
            )(this, it)
        }
        // Profile and Settings are both handed `biometricUnlockEnabled` as a `State`. Each one
        // reads the current value rather than a copy taken at build time.
        composable<ProfileRoute> {
            ProfileContent(
                viewModel = viewModel,
                navController = navController,
                walletTitle = walletTitle,
                isLoggedIn = isLoggedIn,
                blogTitle = blogTitle,
                user = user,
                orders = orders,
                favoriteProducts = favoriteProducts,
                context = context,
                biometricUnlockEnabled = biometricUnlockEnabled,
            )
        }
        // Settings gets `catalogGridView` and `themeMode` as holders, so it can show the current
        // catalog layout and theme choice.
        composable<SettingsRoute> {
            SettingsContent(
                viewModel = viewModel,
                navController = navController,
                context = context,
                shareAppChooser = shareAppChooser,
                themeMode = themeMode,
                biometricUnlockEnabled = biometricUnlockEnabled,
                catalogGridView = catalogGridView,
                isOnline = isOnline,
            )
        }
        // About needs only the controller and the app config.
        composable<AboutRoute> { AboutContent(navController = navController, appConfig = appConfig) }
        // The support hub reuses `shareAppChooser` and `appConfig` along with the web title, so it
        // can open either a share chooser or a web page.
        composable<SupportHubRoute> {
            PharmaNavHostSupportHubContent(
                viewModel = viewModel,
                navController = navController,
                supportWebTitle = supportWebTitle,
                context = context,
                shareAppChooser = shareAppChooser,
                appConfig = appConfig,
            )(this, it)
        }
        // The FAQ needs only the controller, and the guide, privacy and password-reset screens add
        // just a title string each.
        composable<FaqRoute> {
            PharmaNavHostFaqContent(navController = navController)(this, it)
        }
        composable<GuideRoute> { PharmaNavHostGuideContent(navController = navController, guideTitle = guideTitle)(this, it) }
        composable<PrivacyRoute> { PharmaNavHostPrivacyContent(navController = navController, privacyTitle = privacyTitle)(this, it) }
        composable<PasswordResetRoute> {
            PharmaNavHostPasswordResetContent(navController = navController, passwordResetTitle = passwordResetTitle)(this, it)
        }
        // The three auth destinations below share the same `authLoading` and `authError` holders.
        // A failed login can therefore still be showing in `authError` when the user moves on to
        // registration or the code step. `.invoke(this, it)` is the same call as the `(this, it)`
        // form used elsewhere.
        composable<LoginRoute> {
            LoginDestination(
                viewModel = viewModel,
                navController = navController,
                authLoading = authLoading,
                authError = authError,
            ).invoke(this, it)
        }
        // Registration also gets `onRequestPermissions`, so it can ask for runtime permissions in
        // the middle of the flow.
        composable<RegisterRoute> {
            RegisterDestination(
                onRequestPermissions = onRequestPermissions,
                viewModel = viewModel,
                navController = navController,
                registrationTitle = registrationTitle,
                authLoading = authLoading,
                authError = authError,
            ).invoke(this, it)
        }
        // The code-entry step gets the same inputs as login.
        composable<OtpRoute> {
            OtpDestination(
                viewModel = viewModel,
                navController = navController,
                authLoading = authLoading,
                authError = authError,
            ).invoke(this, it)
        }
        // The orders list reads `orders`, the same holder that home and profile read.
        composable<OrdersRoute> {
            OrdersDestination(viewModel = viewModel, navController = navController, orders = orders)(this, it)
        }
        // The order detail gets no order data from here. Whatever it shows must come through the
        // view model and its back-stack entry.
        composable<OrderDetailRoute> {
            OrderDetailDestination(
                viewModel = viewModel,
                navController = navController,
            )(this, it)
        }
        // Profile editing shares `authLoading` and `authError` with the login flow rather than
        // having separate holders.
        composable<EditProfileRoute> {
            PharmaNavHostEditProfileContent(
                navController = navController,
                viewModel = viewModel,
                userDelegate = user,
                authLoadingDelegate = authLoading,
                authErrorDelegate = authError,
            )(this, it)
        }
        // Wallet top-up, checkout and crypto payment all share `paymentLoading` and
        // `paymentError`. A payment error set on one of these screens can still be showing on the
        // next.
        composable<WalletChargeRoute> {
            PharmaNavHostWalletChargeContent(
                navController = navController,
                viewModel = viewModel,
                paymentLoadingDelegate = paymentLoading,
                paymentErrorDelegate = paymentError,
            )(this, it)
        }
        // Checkout also reads `paymentConfirming`, which crypto payment reads as well.
        composable<CheckoutRoute> {
            PharmaNavHostCheckoutContent(
                viewModel = viewModel,
                navController = navController,
                checkoutSummaryDelegate = checkoutSummary,
                paymentLoadingDelegate = paymentLoading,
                paymentErrorDelegate = paymentError,
                paymentConfirmingDelegate = paymentConfirming,
            )(this, it)
        }
        // Crypto payment is the only destination drawn by calling its `Content` member inside
        // `with`, passing just the back-stack entry. `Content` may still use the animated scope if
        // it declares that scope as a receiver. `paymentPaid` and `paymentStatusMessage` are
        // passed only to this screen.
        composable<CryptoPaymentRoute> {
            with(CryptoPaymentContent(
                viewModel = viewModel,
                navController = navController,
                cryptoPaymentState = cryptoPayment,
                paymentLoadingState = paymentLoading,
                paymentConfirmingState = paymentConfirming,
                paymentErrorState = paymentError,
                paymentStatusMessageState = paymentStatusMessage,
                paymentPaidState = paymentPaid,
            )) { Content(it) }
        }
        // Favorites uses the same snackbar host and labels as the catalog and detail screens, so
        // it can offer the view-cart action after adding an item.
        composable<FavoritesRoute> {
            FavoritesRouteContent(
                viewModel = viewModel,
                navController = navController,
                scope = scope,
                addedToCartLabel = addedToCartLabel,
                viewCartLabel = viewCartLabel,
                favoriteProducts = favoriteProducts,
                snackbarHostState = snackbarHostState,
            )(this, it)
        }
        // The web view gets only the view model and controller. The page it opens must come from
        // its back-stack entry or the view model.
        composable<WebViewRoute> {
            WebViewRouteContent(viewModel = viewModel, navController = navController)(this, it)
        }
        // The AI chat's back action pops the back stack directly and returns to whatever screen
        // opened it.
        composable<AiChatRoute> { AiChatScreen(viewModel = viewModel, onBack = { navController.popBackStack() }) }
        }
    }
}
