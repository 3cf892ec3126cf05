/*
 * Wraps the pharmacy API's checkout, order, crypto payment, coupon, wallet-charge and shipping-pay
 * calls, and turns their replies into domain models inside a Result. Each public method first
 * calls bootstrapSession on the auth repository and then the API. Both run inside runCatching, so
 * thrown errors and server-reported failures come back as Result.failure instead of propagating.
 * Checkout-shaped replies from several endpoints share one private mapper, toCheckoutSummary. A
 * successful coupon apply or removal is followed by a fresh checkout fetch.
 */
package com.evbevia.app.data.repository

import com.evbevia.app.R
import com.evbevia.app.data.remote.PharmaApiService
import com.evbevia.app.data.remote.dto.CouponApplyRequestDto
import com.evbevia.app.data.remote.dto.CreateOrderRequestDto
import com.evbevia.app.data.remote.dto.PaymentConfirmRequestDto
import com.evbevia.app.data.remote.dto.ShippingPayPrepareRequestDto
import com.evbevia.app.data.remote.dto.WalletChargePrepareRequestDto
import com.evbevia.app.domain.model.AppliedCoupon
import com.evbevia.app.domain.model.CartItem
import com.evbevia.app.domain.model.CheckoutSummary
import com.evbevia.app.domain.model.CryptoPayOption
import com.evbevia.app.domain.model.CryptoPaymentInfo
import com.evbevia.app.domain.model.OrderItemLine
import com.evbevia.app.data.remote.dto.CheckoutResponseDto
import com.evbevia.app.data.remote.dto.PaymentStatusDto
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One shared instance is injected; it keeps no mutable state of its own, only the API service and
 * the auth repository.
 */
@Singleton
class PaymentRepository @Inject constructor(
    private val api: PharmaApiService,
    private val authRepository: AuthRepository
) {
    /**
     * Returns the current cart checkout in the given language; an empty cart reported with success
     * false becomes Result.failure through the mapper.
     */
    suspend fun getCheckout(lang: String = "fa"): Result<CheckoutSummary> = runCatching {
        authRepository.bootstrapSession()
        api.getCheckout(lang).toCheckoutSummary()
    }

    /**
     * Rejects the reply if success is false or the order id is blank, unlike getPaymentDetail, so
     * successful info always carries a non-blank order id.
     */
    suspend fun createOrder(currency: String): Result<CryptoPaymentInfo> = runCatching {
        authRepository.bootstrapSession()
        val dto = api.createOrder(CreateOrderRequestDto(currency = currency))
        if (!dto.success || dto.orderId.isBlank()) {
            // The server message is preferred; uiText with the resource and an English fallback is
            // only used when the message is null.
            throw Exception(dto.message ?: uiText(R.string.create_order_failed, "Could not create order"))
        }
        // A blank statusDisplay falls back to the raw status, and a blank mode falls back to
        // paymentType; for example, mode "" with paymentType "P" gives mode "P".
        CryptoPaymentInfo(
            orderId = dto.orderId,
            status = dto.status,
            statusDisplay = dto.statusDisplay.ifBlank { dto.status },
            amountUsd = dto.amountUsd,
            amountCrypto = dto.amountCrypto,
            currency = dto.currency,
            network = dto.network,
            depositAddress = dto.depositAddress,
            items = dto.items.map { OrderItemLine(it.name, it.quantity, it.price) },
            message = dto.message,
            explorerName = dto.explorerName,
            explorerAddressUrl = dto.explorerAddressUrl,
            mode = dto.mode.ifBlank { dto.paymentType }
        )
    }

    suspend fun getPaymentDetail(orderId: String): Result<CryptoPaymentInfo> = runCatching {
        authRepository.bootstrapSession()
        val dto = api.getPaymentDetail(orderId)
        // Fails only when success is false and the order id is also blank, so a reply with success
        // false that still has an order id is mapped normally.
        if (!dto.success && dto.orderId.isBlank()) {
            throw Exception(dto.message ?: uiText(R.string.order_not_found_error, "Order not found"))
        }
        // A blank returned order id falls back to the requested one; item prices come from
        // unitPrice here rather than price, and the server message is not carried over.
        CryptoPaymentInfo(
            orderId = dto.orderId.ifBlank { orderId },
            status = dto.status,
            statusDisplay = dto.statusDisplay.ifBlank { dto.status },
            amountUsd = dto.amountUsd,
            amountCrypto = dto.amountCrypto,
            currency = dto.currency,
            network = dto.network,
            depositAddress = dto.depositAddress,
            items = dto.items.map { OrderItemLine(it.name, it.quantity, it.unitPrice) },
            explorerName = dto.explorerName,
            explorerAddressUrl = dto.explorerAddressUrl,
            mode = dto.mode.ifBlank { dto.paymentType }
        )
    }

    /**
     * Submits a transaction hash for an order; currency and note are sent as empty strings when
     * the caller omits them.
     */
    suspend fun confirmPayment(
        orderId: String,
        txHash: String,
        currency: String = "",
        note: String = ""
    ): Result<String> = runCatching {
        authRepository.bootstrapSession()
        val dto = api.confirmPayment(
            PaymentConfirmRequestDto(
                orderId = orderId,
                txHash = txHash,
                currency = currency,
                note = note
            )
        )
        if (!dto.success) {
            throw Exception(dto.message ?: uiText(R.string.payment_confirm_failed, "Could not submit payment confirmation"))
        }
        // On success the result is the server message, or the queued confirmation text when the
        // server sends none.
        dto.message ?: uiText(R.string.payment_confirm_queued, "Payment confirmation request submitted")
    }

    /**
     * Returns the raw status DTO without checking any success flag, so the caller has to interpret
     * it.
     */
    suspend fun paymentStatus(orderId: String): Result<PaymentStatusDto> = runCatching {
        authRepository.bootstrapSession()
        api.getPaymentStatus(orderId)
    }

    /**
     * The code is trimmed before sending, and a null cartTotal is passed through unchanged.
     */
    suspend fun applyCoupon(code: String, cartTotal: Double? = null, lang: String = "fa"): Result<CheckoutSummary> = runCatching {
        authRepository.bootstrapSession()
        val dto = api.applyCoupon(CouponApplyRequestDto(code = code.trim(), cartTotal = cartTotal))
        if (!dto.success) {
            throw Exception(dto.message ?: uiText(R.string.coupon_apply_failed, "Could not apply coupon"))
        }
        // The second call reloads the checkout so the summary includes the coupon; if this reload
        // fails, the whole Result fails even though the coupon was already applied.
        api.getCheckout(lang).toCheckoutSummary()
    }

    suspend fun removeCoupon(lang: String = "fa"): Result<CheckoutSummary> = runCatching {
        authRepository.bootstrapSession()
        val dto = api.removeCoupon()
        if (!dto.success) {
            throw Exception(dto.message ?: uiText(R.string.coupon_remove_failed, "Could not remove coupon"))
        }
        // As with applyCoupon, a reload failure here yields Result.failure even after the server
        // removed the coupon.
        api.getCheckout(lang).toCheckoutSummary()
    }

    /**
     * Requests a wallet top-up of amountUsd; the checkout-shaped reply goes through the same
     * mapper and its empty-cart check.
     */
    suspend fun prepareWalletCharge(amountUsd: Double): Result<CheckoutSummary> = runCatching {
        authRepository.bootstrapSession()
        api.prepareWalletCharge(WalletChargePrepareRequestDto(amountUsd = amountUsd)).toCheckoutSummary()
    }

    /**
     * Prepares payment of shipping for an existing order; the reply is mapped like any checkout.
     */
    suspend fun prepareShippingPay(orderId: String): Result<CheckoutSummary> = runCatching {
        authRepository.bootstrapSession()
        api.prepareShippingPay(ShippingPayPrepareRequestDto(orderId)).toCheckoutSummary()
    }

    private fun CheckoutResponseDto.toCheckoutSummary(): CheckoutSummary {
        // Throws only when success is false and there are no items; a failed reply that still
        // lists items is mapped as if it had succeeded.
        if (!success && items.isEmpty()) {
            throw Exception(message ?: uiText(R.string.empty_cart_error, "Cart is empty"))
        }
        // The subtotal falls back to the total when it is not positive, so subtotal 0 with total
        // 12.5 gives 12.5. A null bankCard yields empty card, bank and holder strings, and a blank
        // mode becomes "ORDER".
        return CheckoutSummary(
            items = items.map { item ->
                CartItem(
                    id = item.id,
                    name = sanitizeCartName(item.name),
                    price = item.price,
                    quantity = item.quantity,
                    image = resolveImageUrl(item.image)
                )
            },
            totalUsd = totalUsd,
            subtotalUsd = subtotalUsd.takeIf { it > 0 } ?: totalUsd,
            discountUsd = discountUsd,
            hasAddress = hasAddress,
            addressRequired = addressRequired,
            userAddress = userAddress,
            options = options.map { opt ->
                CryptoPayOption(
                    code = opt.code,
                    symbol = opt.symbol,
                    network = opt.network,
                    address = opt.address,
                    amountCrypto = opt.amountCrypto,
                    priceUsd = opt.priceUsd,
                    explorerName = opt.explorerName,
                    explorerAddressUrl = opt.explorerAddressUrl
                )
            },
            cardToCardEnabled = cardToCardEnabled,
            bankCardNumber = bankCard?.cardNumber.orEmpty(),
            bankName = bankCard?.bank.orEmpty(),
            cardHolderName = bankCard?.accountHolder.orEmpty(),
            message = message,
            mode = mode.ifBlank { "ORDER" },
            coupon = coupon?.let { c ->
                AppliedCoupon(
                    code = c.code,
                    discountPercentage = c.discountPercentage,
                    discountAmount = c.discountAmount,
                    finalAmount = c.finalAmount,
                    originalAmount = c.originalAmount
                )
            },
            walletBalance = walletBalance,
            shippingOrderId = shippingOrderId
        )
    }
}
