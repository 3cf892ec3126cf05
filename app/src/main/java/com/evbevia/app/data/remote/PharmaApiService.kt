/*
 * Declares the Retrofit contract for the backend's HTTP API, where each suspend function is one
 * request whose path, query, path segments and body come from its annotations and parameters. JSON
 * bodies are built from the request DTOs, and replies are parsed into the response DTOs or handed
 * back raw as ResponseBody. Session state is not passed as a parameter anywhere: only the HTTP
 * client can supply it, for example the cookies PersistentCookieJar saves and loads per host. When
 * the client carries RetryInterceptor, only the GET endpoints here can be repeated; the POST calls
 * are sent once.
 */
package com.evbevia.app.data.remote

import com.evbevia.app.data.remote.dto.AiChatRequestDto
import com.evbevia.app.data.remote.dto.AiChatResponseDto
import com.evbevia.app.data.remote.dto.CartAddRequestDto
import com.evbevia.app.data.remote.dto.CartResponseDto
import com.evbevia.app.data.remote.dto.CartUpdateRequestDto
import com.evbevia.app.data.remote.dto.CatalogResponseDto
import com.evbevia.app.data.remote.dto.CheckoutResponseDto
import com.evbevia.app.data.remote.dto.CouponApplyRequestDto
import com.evbevia.app.data.remote.dto.CouponApplyResponseDto
import com.evbevia.app.data.remote.dto.CreateOrderRequestDto
import com.evbevia.app.data.remote.dto.CreateOrderResponseDto
import com.evbevia.app.data.remote.dto.DeviceFpRequestDto
import com.evbevia.app.data.remote.dto.FeaturedResponseDto
import com.evbevia.app.data.remote.dto.GroupsResponseDto
import com.evbevia.app.data.remote.dto.LoginRequestDto
import com.evbevia.app.data.remote.dto.LoginResponseDto
import com.evbevia.app.data.remote.dto.MobileConfigDto
import com.evbevia.app.data.remote.dto.OfflineCatalogResponseDto
import com.evbevia.app.data.remote.dto.OrderDto
import com.evbevia.app.data.remote.dto.OrdersResponseDto
import com.evbevia.app.data.remote.dto.OtpResponseDto
import com.evbevia.app.data.remote.dto.OtpVerifyRequestDto
import com.evbevia.app.data.remote.dto.PaymentConfirmRequestDto
import com.evbevia.app.data.remote.dto.PaymentConfirmResponseDto
import com.evbevia.app.data.remote.dto.PaymentDetailDto
import com.evbevia.app.data.remote.dto.PaymentStatusDto
import com.evbevia.app.data.remote.dto.ProductDetailDto
import com.evbevia.app.data.remote.dto.ProfileUpdateRequestDto
import com.evbevia.app.data.remote.dto.ProfileUpdateResponseDto
import com.evbevia.app.data.remote.dto.RegisterInitiateRequestDto
import com.evbevia.app.data.remote.dto.RegisterInitiateResponseDto
import com.evbevia.app.data.remote.dto.ReviewsResponseDto
import com.evbevia.app.data.remote.dto.SearchResponseDto
import com.evbevia.app.data.remote.dto.ShippingPayPrepareRequestDto
import com.evbevia.app.data.remote.dto.UserDto
import com.evbevia.app.data.remote.dto.WalletChargePrepareRequestDto
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PharmaApiService {

    // ── Auth ────────────────────────────────────────────────────
    @POST("api/mobile/auth/login/")
    suspend fun login(@Body body: LoginRequestDto): LoginResponseDto

    /**
     * Takes no body. It does not touch the local cookie store, so SessionManager.clearSession must
     * be called separately to drop the cookies and reset the CSRF flag.
     */
    @POST("api/mobile/auth/logout/")
    suspend fun logout(): OtpResponseDto

    /**
     * Has no parameters, so the user can only be identified by what the client attaches, such as a
     * session cookie.
     */
    @GET("api/mobile/auth/me/")
    suspend fun getMe(): UserDto

    @GET("api/mobile/config/")
    suspend fun getMobileConfig(): MobileConfigDto

    @POST("api/mobile/register/initiate/")
    suspend fun initiateRegistration(@Body body: RegisterInitiateRequestDto): RegisterInitiateResponseDto

    /**
     * The reply is parsed as OtpResponseDto, the same type used by logout, resendOtp, removeCoupon
     * and registerDeviceFp.
     */
    @POST("api/mobile/register/verify-otp/")
    suspend fun verifyOtp(@Body body: OtpVerifyRequestDto): OtpResponseDto

    /**
     * The map becomes a JSON object whose keys are chosen entirely by the caller, because no DTO
     * fixes the field names.
     */
    @POST("api/mobile/register/resend-otp/")
    suspend fun resendOtp(@Body body: Map<String, String>): OtpResponseDto

    // ── CSRF bootstrap (GET a page to receive the csrftoken cookie) ──
    @GET("register/")
    suspend fun bootstrapCsrf(): ResponseBody

    // ── Home ────────────────────────────────────────────────────
    @GET("api/mobile/featured/")
    suspend fun getFeatured(
        @Query("lang") lang: String = "fa",
        @Query("limit") limit: Int = 12
    ): FeaturedResponseDto

    /**
     * The lang default is fixed to "fa", so only callers that pass lang get any other language.
     */
    @GET("api/mobile/groups/")
    suspend fun getGroups(
        @Query("lang") lang: String = "fa"
    ): GroupsResponseDto

    // ── Catalog ─────────────────────────────────────────────────
    @GET("api/mobile/catalog/")
    suspend fun getCatalog(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 50,
        @Query("group") group: String? = null,
        @Query("lang") lang: String = "fa"
    ): CatalogResponseDto

    // ── Product ─────────────────────────────────────────────────
    @GET("api/mobile/product/{productId}/")
    suspend fun getProductDetail(
        @Path("productId") productId: String,
        @Query("lang") lang: String = "fa"
    ): ProductDetailDto

    // ── Cart ────────────────────────────────────────────────────
    @GET("api/mobile/cart/")
    suspend fun getCart(): CartResponseDto

    /**
     * Returns the whole CartResponseDto, so a caller can show the updated cart without a separate
     * getCart call.
     */
    @POST("api/mobile/cart/add/")
    suspend fun addToCart(@Body body: CartAddRequestDto): CartResponseDto

    /**
     * The product id goes in the path and the new quantity in a JSON body. The legacy variant
     * sends the quantity as a form field instead.
     */
    @POST("api/mobile/cart/update/{productId}/")
    suspend fun updateCartItem(
        @Path("productId") productId: String,
        @Body body: CartUpdateRequestDto
    ): CartResponseDto

    /**
     * Uses POST with no body rather than DELETE. The product to remove is named only by the path
     * segment.
     */
    @POST("api/mobile/cart/remove/{productId}/")
    suspend fun removeFromCart(@Path("productId") productId: String): CartResponseDto

    // ── Checkout ────────────────────────────────────────────────
    @GET("api/mobile/checkout/")
    suspend fun getCheckout(@Query("lang") lang: String = "fa"): CheckoutResponseDto

    @POST("api/mobile/checkout/create-order/")
    suspend fun createOrder(@Body body: CreateOrderRequestDto): CreateOrderResponseDto

    // ── Coupons ─────────────────────────────────────────────────
    @POST("api/mobile/coupon/apply/")
    suspend fun applyCoupon(@Body body: CouponApplyRequestDto): CouponApplyResponseDto

    /**
     * Unlike applyCoupon, takes no arguments, so it names no coupon.
     */
    @POST("api/mobile/coupon/remove/")
    suspend fun removeCoupon(): OtpResponseDto

    // ── Payment ─────────────────────────────────────────────────
    @GET("api/mobile/payment/{orderId}/")
    suspend fun getPaymentDetail(@Path("orderId") orderId: String): PaymentDetailDto

    @GET("api/mobile/payment/{orderId}/status/")
    suspend fun getPaymentStatus(@Path("orderId") orderId: String): PaymentStatusDto

    @POST("api/mobile/payment/confirm/")
    suspend fun confirmPayment(@Body body: PaymentConfirmRequestDto): PaymentConfirmResponseDto

    // ── Wallet ──────────────────────────────────────────────────
    @POST("api/mobile/wallet/charge-prepare/")
    suspend fun prepareWalletCharge(@Body body: WalletChargePrepareRequestDto): CheckoutResponseDto

    // ── Shipping ───────────────────────────────────────────────
    @POST("api/mobile/shipping/pay-prepare/")
    suspend fun prepareShippingPay(@Body body: ShippingPayPrepareRequestDto): CheckoutResponseDto

    // ── Orders ──────────────────────────────────────────────────
    @GET("api/mobile/orders/")
    suspend fun getOrders(): OrdersResponseDto

    /**
     * Returns an OrderDto directly, whereas getOrders wraps its results in OrdersResponseDto.
     */
    @GET("api/mobile/orders/{orderId}/")
    suspend fun getOrderDetail(@Path("orderId") orderId: String): OrderDto

    // ── AI Chat ─────────────────────────────────────────────────
    @POST("ai/api/chat/")
    suspend fun aiChat(@Body body: AiChatRequestDto): AiChatResponseDto

    // ── Search ──────────────────────────────────────────────────
    @GET("api/search/")
    suspend fun search(
        @Query("q") query: String,
        @Query("lang") lang: String = "fa"
    ): SearchResponseDto

    /**
     * Returns the raw ResponseBody, not a DTO, so the caller must read and parse the suggestion
     * text itself, as with bootstrapCsrf.
     */
    @GET("api/search-suggest/")
    suspend fun searchSuggest(
        @Query("q") query: String,
        @Query("lang") lang: String = "fa"
    ): ResponseBody

    // ── Offline Catalog ─────────────────────────────────────────
    @GET("api/pwa/offline-catalog/")
    suspend fun getOfflineCatalog(
        @Query("lang") lang: String = "fa",
        @Query("limit") limit: Int = 500
    ): OfflineCatalogResponseDto

    // ── Device Fingerprint ──────────────────────────────────────
    @POST("api/device-fp/")
    suspend fun registerDeviceFp(@Body body: DeviceFpRequestDto): OtpResponseDto

    // ── Profile ──────────────────────────────────────────────────
    @POST("api/mobile/profile/update/")
    suspend fun updateProfile(@Body body: ProfileUpdateRequestDto): ProfileUpdateResponseDto

    // ── Reviews ─────────────────────────────────────────────────
    @GET("api/medicine-reviews/{medicineId}/")
    suspend fun getMedicineReviews(
        @Path("medicineId") medicineId: String
    ): ReviewsResponseDto

    // ── Legacy endpoints ────────────────────────────────────────
    @FormUrlEncoded
    @POST("cart/update/{productId}/")
    suspend fun updateCartItemLegacy(
        @Path("productId") productId: String,
        @Field("quantity") quantity: Int
    ): CartResponseDto

    @POST("cart/remove/{productId}/")
    suspend fun removeFromCartLegacy(@Path("productId") productId: String): CartResponseDto
}
