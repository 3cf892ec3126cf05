package com.evbevia.app.ui.navigation

import kotlinx.serialization.Serializable

// Type-safe navigation routes; the graph registers each with composable<…>.
@Serializable object SplashRoute
@Serializable object PermissionsRoute
@Serializable object BiometricLockRoute
@Serializable object OnboardingRoute
@Serializable object HomeRoute
@Serializable object CartRoute
@Serializable object ProfileRoute
@Serializable object SettingsRoute
@Serializable object AboutRoute
@Serializable object SupportHubRoute
@Serializable object FaqRoute
@Serializable object GuideRoute
@Serializable object PrivacyRoute
@Serializable object PasswordResetRoute
@Serializable object LoginRoute
@Serializable object RegisterRoute
@Serializable object OrdersRoute
@Serializable object EditProfileRoute
@Serializable object WalletChargeRoute
@Serializable object CheckoutRoute
@Serializable object FavoritesRoute
@Serializable object AiChatRoute

/** group filters the catalog, query searches it; a query wins over a group. */
@Serializable data class CatalogRoute(val group: String? = null, val query: String? = null)
@Serializable data class ProductDetailRoute(val productId: String)
@Serializable data class OtpRoute(val phone: String)
@Serializable data class OrderDetailRoute(val orderId: String)
@Serializable data class CryptoPaymentRoute(val orderId: String)
/** path is relative to the active base URL. */
@Serializable data class WebViewRoute(val title: String, val path: String)
