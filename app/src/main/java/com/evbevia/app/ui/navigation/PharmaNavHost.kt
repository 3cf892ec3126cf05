/*
 * Builds the app's root screen by collecting every state flow of MainViewModel as Compose state,
 * resolving the string resources, and passing all of it down to AppNavGraph inside a Scaffold with
 * a bottom navigation bar and a snackbar host. One nav controller, one SnackbarHostState and one
 * coroutine scope are created here and shared by the back handler, the snackbar collector, the tab
 * bar and the graph. Launch requests (product link, tab, order id) are navigated to by effects
 * only after the start flow has moved past its own screens, and the caller is then told through
 * onLaunchHandled. The view model's initialize runs once, when this first enters composition.
 */
package com.evbevia.app.ui.navigation

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.evbevia.app.R
import com.evbevia.app.ui.MainViewModel
import com.evbevia.app.ui.theme.PharmaPrimary
import com.evbevia.app.util.SpecialPermission
import com.evbevia.app.util.hasOnboardingPermissions
import kotlinx.coroutines.launch

/**
 * The launch arguments are read only by the effects below. onLaunchHandled is called only after
 * one of those effects has navigated. permissionsResultTick acts as a counter: only a new,
 * positive value triggers a permission refresh.
 */
@Composable
fun PharmaNavHost(
    viewModel: MainViewModel = hiltViewModel(),
    startDestination: Any = SplashRoute,
    deepLinkProductId: String? = null,
    openTab: String? = null,
    openOrderId: String? = null,
    permissionsResultTick: Int = 0,
    onPermissionsRequest: (Array<String>) -> Unit = {},
    onSpecialPermission: (SpecialPermission) -> Unit = {},
    onLaunchHandled: () -> Unit = {},
) {
    // The single controller for the whole app. The tab clicks, the launch effects and AppNavGraph
    // all drive the same back stack through it.
    val nav = rememberNavController()
    // Used to finish the Activity on a double back press and to check permissions directly. The
    // safe cast means a context that is not an Activity makes the exit press do nothing.
    val context = LocalContext.current

    // Resource strings resolved here and handed to the screens
    val titleWallet = stringResource(R.string.wallet_title)
    val titleDetail = stringResource(R.string.detail_title)
    val titleBlog = stringResource(R.string.blog_title)
    val titleSupportWeb = stringResource(R.string.support_web_title)
    val titleGuide = stringResource(R.string.guide_title)
    val titlePrivacy = stringResource(R.string.privacy_title)
    val titlePasswordReset = stringResource(R.string.password_reset_title)
    val titleRegistration = stringResource(R.string.registration_title)
    val backAgainToExit = stringResource(R.string.back_again_to_exit)
    val productAddedToCart = stringResource(R.string.added_to_cart)
    val actionViewCart = stringResource(R.string.view_cart)
    val productRequiresLogin = stringResource(R.string.checkout_login_required)
    val titleShareApp = stringResource(R.string.share_app_title)

    // Each collectAsState keeps a flow subscription alive while this is composed. Any emission
    // recomposes this function, and the new values flow into AppNavGraph as plain parameters.
    val permissionsGranted by viewModel.permissionsGranted.collectAsState()
    val onboardingSeen by viewModel.onboardingSeen.collectAsState()
    val usesNativeApi by viewModel.usesNativeApi.collectAsState()
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val biometricUnlockEnabled by viewModel.biometricUnlockEnabled.collectAsState()
    val viewModelProducts by viewModel.products.collectAsState()
    val productDetail by viewModel.productDetail.collectAsState()
    val cartItems by viewModel.cartItems.collectAsState()
    val user by viewModel.user.collectAsState()
    val orders by viewModel.orders.collectAsState()
    val reviews by viewModel.reviews.collectAsState()
    val isFavorite by viewModel.isFavorite.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val error by viewModel.error.collectAsState()
    val authLoading by viewModel.authLoading.collectAsState()
    val authError by viewModel.authError.collectAsState()
    val appConfig by viewModel.appConfig.collectAsState()
    val groups by viewModel.groups.collectAsState()
    val featuredProducts by viewModel.featuredProducts.collectAsState()
    val favoriteProducts by viewModel.favoriteProducts.collectAsState()
    val searchSuggestions by viewModel.searchSuggestions.collectAsState()
    val recentSearches by viewModel.recentSearches.collectAsState()
    val checkoutSummary by viewModel.checkoutSummary.collectAsState()
    val cryptoPayment by viewModel.cryptoPayment.collectAsState()
    val paymentLoading by viewModel.paymentLoading.collectAsState()
    val paymentError by viewModel.paymentError.collectAsState()
    val paymentConfirming by viewModel.paymentConfirming.collectAsState()
    val paymentStatusMessage by viewModel.paymentStatusMessage.collectAsState()
    val paymentPaid by viewModel.paymentPaid.collectAsState()
    val isOnline by viewModel.isOnline.collectAsState()
    val catalogHasMore by viewModel.catalogHasMore.collectAsState()
    val isInitialized by viewModel.isInitialized.collectAsState()
    val initStatus by viewModel.initStatus.collectAsState()
    val themeMode by viewModel.themeMode.collectAsState()
    val catalogGridView by viewModel.catalogGridView.collectAsState()
    val viewModelRecentlyViewed by viewModel.recentlyViewed.collectAsState()

    // Counts units, not lines. Two items with quantities 2 and 3 give 5. An empty cart gives 0,
    // which hides the badge.
    val cartCount = cartItems.sumOf { it.quantity }

    // The bottom bar is shown only on the top-level tabs
    val navBackStackEntry by nav.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination
    // False until the controller has a current destination. That keeps the bar hidden and the back
    // handler off during the first frames.
    val showNavigationBar = currentDestination?.let { destination ->
        destination.hasRoute(HomeRoute::class) ||
            destination.hasRoute(CatalogRoute::class) ||
            destination.hasRoute(CartRoute::class) ||
            destination.hasRoute(SupportHubRoute::class) ||
            destination.hasRoute(ProfileRoute::class)
    } ?: false
    // The start's own screens (splash, permissions, onboarding, lock) route on by themselves; a
    // launch target waits until they have, so it opens on top of where the start leads.
    val startRouted = currentDestination?.let { destination ->
        !destination.hasRoute(SplashRoute::class) && !destination.hasRoute(PermissionsRoute::class) &&
            !destination.hasRoute(OnboardingRoute::class) && !destination.hasRoute(BiometricLockRoute::class)
    } ?: false

    // Shared by the back handler, the snackbar bus and the screens in AppNavGraph, so they all
    // queue into one host.
    val snackbarHostState = remember { SnackbarHostState() }
    // Tied to this composition, so pending snackbar jobs are cancelled when it leaves.
    val scope = rememberCoroutineScope()
    // Starts at 0, so the first press is always far more than 2000 ms from it and only shows the
    // hint.
    var lastBackPress by remember { mutableLongStateOf(0L) }

    // Double-back-to-exit on root navigation destinations
    BackHandler(enabled = showNavigationBar) {
        // Worked case: a press at 10000 stores 10000 and shows the hint. A press at 11500 is 1500
        // ms later, so the app finishes. A press at 12500 instead is 2500 ms later, so it stores
        // 12500 and shows the hint again.
        val now = System.currentTimeMillis()
        if ((now - lastBackPress) < 2000L) {
            (context as? Activity)?.finish()
        } else {
            // Updated only on the non-exit branch, so each hint opens a fresh 2-second window.
            lastBackPress = now
            scope.launch {
                // showSnackbar suspends until dismissed. Launching it keeps the back callback from
                // blocking.
                snackbarHostState.showSnackbar(backAgainToExit)
            }
        }
    }

    // The Unit key means this runs once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.initialize()
    }

    LaunchedEffect(permissionsResultTick) {
        // The default tick of 0 is skipped, so the refresh happens only after the caller reports a
        // result. The same tick value twice does not rerun the effect.
        if (permissionsResultTick > 0) {
            viewModel.refreshPermissionsFromSystem(context)
        }
    }

    // This runs again when permissionsGranted changes, so a product link that arrives before
    // permissions are granted opens once they are. Unlike the tab request below, it does not wait
    // for isInitialized. A handled launch is cleared, so the same link arriving again opens again.
    LaunchedEffect(deepLinkProductId, permissionsGranted, startRouted) {
        // With no pending link the effect ends and onLaunchHandled is not called.
        val pending = deepLinkProductId ?: return@LaunchedEffect
        // The direct system check lets the link open when permissions are already held but
        // permissionsGranted has not yet turned true. Either early return leaves the link pending
        // for the next key change.
        if (!startRouted || (!permissionsGranted && !hasOnboardingPermissions(context))) return@LaunchedEffect
        // launchSingleTop keeps a second copy of the detail destination from being stacked when it
        // is already on top.
        nav.navigate(ProductDetailRoute(pending)) { launchSingleTop = true }
        // Reached only after navigating, so the caller clears the link only once it has actually
        // opened.
        onLaunchHandled()
    }

    LaunchedEffect(openTab, openOrderId, isInitialized, permissionsGranted, startRouted) {
        // Same start and permission gate as the product link, plus isInitialized, so tab targets
        // wait for initialization to finish.
        if (!startRouted || !isInitialized || (!permissionsGranted && !hasOnboardingPermissions(context))) return@LaunchedEffect
        // "orders" with a null or blank order id falls back to the orders list. A null or unknown
        // tab returns without calling onLaunchHandled.
        when (openTab) {
            "orders" -> if (!openOrderId.isNullOrBlank()) {
                nav.navigate(OrderDetailRoute(openOrderId)) { launchSingleTop = true }
            } else {
                nav.navigate(OrdersRoute) { launchSingleTop = true }
            }
            "cart" -> nav.navigate(CartRoute) { launchSingleTop = true }
            "catalog" -> nav.navigate(CatalogRoute()) { launchSingleTop = true }
            else -> return@LaunchedEffect
        }
        // Reached only by the three known tabs, after their navigate call.
        onLaunchHandled()
    }

    // ── Snackbar bus: show messages emitted by the view model ──
    LaunchedEffect(Unit) {
        // Local to this collector and starting empty. It holds only the most recent message text,
        // for the repeat check below.
        var lastMessage = ""
        // collect suspends for as long as the effect lives, so this coroutine handles every
        // message the view model emits.
        viewModel.snackbarMessage.collect { msg ->
            // Skip a repeat of the message that is still on screen
            if (msg == lastMessage && snackbarHostState.currentSnackbarData != null) return@collect
            // Example: "Saved" arrives while "Saved" is still showing and is dropped. If it
            // arrives again after the snackbar is gone, it is shown again.
            lastMessage = msg
            // Launched rather than awaited, so collection keeps going while a snackbar is up. The
            // host shows one snackbar at a time, and later calls wait their turn.
            scope.launch {
                snackbarHostState.showSnackbar(msg)
            }
        }
    }

    // — Nav item colors —
    val navItemColors = NavigationBarItemDefaults.colors(
        selectedIconColor = PharmaPrimary,
        selectedTextColor = PharmaPrimary,
        indicatorColor = PharmaPrimary.copy(alpha = 0.12f),
        unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.72f),
        unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.72f),
    )

    // Zero content insets mean the padding passed to the graph covers the Scaffold's own bars, not
    // the system bars.
    Scaffold(
        bottomBar = {
            if (showNavigationBar) {
                // The Surface supplies the shadow. Tonal elevation is 0 on both it and the
                // NavigationBar, so the bar keeps the plain surface color.
                Surface(
                    tonalElevation = 0.dp,
                    shadowElevation = 12.dp,
                    color = MaterialTheme.colorScheme.surface,
                ) {
                    NavigationBar(
                        containerColor = MaterialTheme.colorScheme.surface,
                        tonalElevation = 0.dp,
                    ) {
                        // Selection matches on the route class, so a route with arguments still
                        // counts as this tab whatever the arguments are.
                        // Each tab pops back to home first, so switching tabs does not grow the back stack.
                        val homeSelected = currentDestination?.hasRoute(HomeRoute::class) == true
                        val homeLabel = stringResource(R.string.nav_home)
                        // popUpTo(HomeRoute) is not inclusive, so Home stays on the stack. Tapping
                        // Home pops everything above it and, with launchSingleTop, reuses that
                        // entry instead of adding a new one.
                        NavigationBarItem(
                            selected = homeSelected,
                            onClick = { nav.navigate(HomeRoute) { popUpTo(HomeRoute); launchSingleTop = true } },
                            icon = { NavIcon(homeSelected, Icons.Filled.Home, Icons.Outlined.Home, homeLabel) },
                            label = { Text(homeLabel) },
                            colors = navItemColors,
                        )
                        val catalogSelected = currentDestination?.hasRoute(CatalogRoute::class) == true
                        val catalogLabel = stringResource(R.string.nav_catalog)
                        // CatalogRoute() is built with its default arguments, so a tab tap always
                        // opens the catalog in its default state, whatever arguments it had
                        // before.
                        NavigationBarItem(
                            selected = catalogSelected,
                            onClick = { nav.navigate(CatalogRoute()) { popUpTo(HomeRoute); launchSingleTop = true } },
                            icon = { NavIcon(catalogSelected, Icons.Filled.Search, Icons.Outlined.Search, catalogLabel) },
                            label = { Text(catalogLabel) },
                            colors = navItemColors,
                        )
                        val cartSelected = currentDestination?.hasRoute(CartRoute::class) == true
                        // The cart item builds its own icon, which draws the count badge, instead
                        // of using NavIcon.
                        NavigationBarItem(
                            selected = cartSelected,
                            onClick = { nav.navigate(CartRoute) { popUpTo(HomeRoute); launchSingleTop = true } },
                            icon = { CartNavIcon(cartSelected, cartCount) },
                            label = { Text(stringResource(R.string.nav_cart)) },
                            colors = navItemColors,
                        )
                        // Same pop-to-Home pattern as the other tabs, so leaving Support with back
                        // returns to Home.
                        val supportSelected = currentDestination?.hasRoute(SupportHubRoute::class) == true
                        val supportLabel = stringResource(R.string.nav_support)
                        NavigationBarItem(
                            selected = supportSelected,
                            onClick = { nav.navigate(SupportHubRoute) { popUpTo(HomeRoute); launchSingleTop = true } },
                            icon = { NavIcon(supportSelected, Icons.Filled.Info, Icons.Outlined.Info, supportLabel) },
                            label = { Text(supportLabel) },
                            colors = navItemColors,
                        )
                        // Profile follows the same selection check by route class and the same
                        // pop-to-Home navigation.
                        val profileSelected = currentDestination?.hasRoute(ProfileRoute::class) == true
                        val profileLabel = stringResource(R.string.nav_profile)
                        NavigationBarItem(
                            selected = profileSelected,
                            onClick = { nav.navigate(ProfileRoute) { popUpTo(HomeRoute); launchSingleTop = true } },
                            icon = { NavIcon(profileSelected, Icons.Filled.Person, Icons.Outlined.Person, profileLabel) },
                            label = { Text(profileLabel) },
                            colors = navItemColors,
                        )
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        AppNavGraph(
            navController = nav,
            startDestination = startDestination,
            appConfig = appConfig,
            initStatus = initStatus,
            isInitialized = isInitialized,
            permissionsGranted = permissionsGranted,
            onboardingSeen = onboardingSeen,
            biometricUnlockEnabled = biometricUnlockEnabled,
            isLoggedIn = isLoggedIn,
            context = context,
            onPermissionsRequest = onPermissionsRequest,
            onSpecialPermission = onSpecialPermission,
            viewModel = viewModel,
            usesNativeApi = usesNativeApi,
            groups = groups,
            featuredProducts = featuredProducts,
            products = viewModelProducts,
            user = user,
            cartCount = cartCount,
            favoriteProducts = favoriteProducts,
            orders = orders,
            isLoading = isLoading,
            isRefreshing = isRefreshing,
            isOnline = isOnline,
            titleWallet = titleWallet,
            recentlyViewed = viewModelRecentlyViewed,
            searchSuggestions = searchSuggestions,
            recentSearches = recentSearches,
            catalogHasMore = catalogHasMore,
            error = error,
            catalogGridView = catalogGridView,
            scope = scope,
            productAddedToCart = productAddedToCart,
            actionViewCart = actionViewCart,
            productDetail = productDetail,
            reviews = reviews,
            isFavorite = isFavorite,
            titleDetail = titleDetail,
            cartItems = cartItems,
            productRequiresLogin = productRequiresLogin,
            titleBlog = titleBlog,
            themeMode = themeMode,
            titleShareApp = titleShareApp,
            titleSupportWeb = titleSupportWeb,
            titleGuide = titleGuide,
            titlePrivacy = titlePrivacy,
            titlePasswordReset = titlePasswordReset,
            authLoading = authLoading,
            authError = authError,
            titleRegistration = titleRegistration,
            paymentLoading = paymentLoading,
            paymentError = paymentError,
            checkoutSummary = checkoutSummary,
            paymentConfirming = paymentConfirming,
            cryptoPayment = cryptoPayment,
            paymentStatusMessage = paymentStatusMessage,
            paymentPaid = paymentPaid,
            snackbarHostState = snackbarHostState,
            padding = padding,
        )
    }
}

/**
 * Swaps between the filled and outlined icon by selection, and springs the selected one up to 108%
 * size. The label doubles as the content description, so the icon is announced even where the text
 * label is hidden.
 */
@Composable
private fun NavIcon(selected: Boolean, selectedIcon: ImageVector, unselectedIcon: ImageVector, label: String) {
    // A damping ratio of 0.7 gives a slight overshoot past 1.08 before it settles. Deselecting
    // springs back to 1.
    val iconScale by animateFloatAsState(
        targetValue = if (selected) 1.08f else 1f,
        animationSpec = spring(dampingRatio = 0.7f, stiffness = 400f),
        label = "navIconScale",
    )
    Icon(
        imageVector = if (selected) selectedIcon else unselectedIcon,
        contentDescription = label,
        modifier = Modifier.scale(iconScale),
    )
}

/**
 * Draws the cart icon with the same selection scale as NavIcon, plus a count badge and a tinted
 * circle behind it when selected.
 */
@Composable
private fun CartNavIcon(selected: Boolean, cartCount: Int) {
    val iconScale by animateFloatAsState(
        targetValue = if (selected) 1.08f else 1f,
        animationSpec = spring(dampingRatio = 0.7f, stiffness = 400f),
        label = "cartIconScale",
    )
    // The state lives outside the badge, so it keeps animating while the badge is absent. When the
    // count goes from 0 to 1, the value springs from 0.6 to 1 and the badge pops in with a bounce
    // from damping 0.55.
    val badgeScale by animateFloatAsState(
        targetValue = if (cartCount > 0) 1f else 0.6f,
        animationSpec = spring(dampingRatio = 0.55f, stiffness = 1500f),
        label = "cartBadgeScale",
    )
    // BadgedBox places the badge over the icon's corner. With a count of 0 the badge lambda emits
    // nothing.
    BadgedBox(
        badge = {
            if (cartCount > 0) {
                // Drawn only for a positive count. The scale applies to the whole badge, with
                // primary container and onPrimary content colors.
                Badge(
                    modifier = Modifier.scale(badgeScale),
                    containerColor = PharmaPrimary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                ) { CartBadgeContent(cartCount) }
            }
        },
    ) {
        // The Box centers the icon over the circle drawn behind it.
        Box(contentAlignment = Alignment.Center) {
            // Subtle tonal circle behind the selected cart icon
            if (selected) {
                // An empty Surface is used only to paint the 36 dp translucent circle. It is drawn
                // first, so the icon sits on top.
                Surface(
                    modifier = Modifier.size(36.dp),
                    shape = CircleShape,
                    color = PharmaPrimary.copy(alpha = 0.10f),
                ) {}
            }
            // The content description reuses the cart tab label for accessibility.
            Icon(
                if (selected) Icons.Filled.ShoppingCart else Icons.Outlined.ShoppingCart,
                stringResource(R.string.nav_cart),
                modifier = Modifier.scale(iconScale),
            )
        }
    }
}
