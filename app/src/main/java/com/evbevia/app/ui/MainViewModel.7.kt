package com.evbevia.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evbevia.app.R
import com.evbevia.app.data.repository.PaymentRepository
import com.evbevia.app.domain.model.CheckoutSummary
import com.evbevia.app.domain.model.CryptoPaymentInfo
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MainViewModel(
    private val paymentRepository: PaymentRepository,
) : ViewModel() {

    private val _cryptoPayment = MutableStateFlow<CryptoPaymentInfo?>(null)

    private val _paymentLoading = MutableStateFlow(false)

    private val _paymentError = MutableStateFlow<String?>(null)

    private val _paymentConfirming = MutableStateFlow(false)

    private val _paymentStatusMessage = MutableStateFlow<String?>(null)

    private val _paymentPaid = MutableStateFlow(false)

    fun confirmCryptoPayment(orderId: String, txHash: String, currency: String = "", note: String = "") {
        viewModelScope.launch {
            _paymentConfirming.value = true
            paymentRepository.confirmPayment(orderId, txHash, currency, note)
                .onSuccess { message ->
                    _paymentStatusMessage.value = message
                    showMessage(message)
                    // A successful confirmation immediately re-reads status so the paid flag and
                    // message reflect the server's view.
                    refreshPaymentStatus(orderId)
                }
                .onFailure {
                    // The raw error message is kept for state; the toast falls back to a localized
                    // text when the message is null.
                    _paymentError.value = it.message
                    showMessage(it.message ?: text(R.string.payment_submit_error))
                }
            // Reset after either branch so the confirming indicator never stays on after a
            // failure.
            _paymentConfirming.value = false
        }
    }

    fun refreshPaymentStatus(orderId: String) {
        viewModelScope.launch {
            // Failures are ignored here, leaving the last known status in place.
            paymentRepository.paymentStatus(orderId).onSuccess { status ->
                _paymentPaid.value = status.paid
                // A blank display text leaves the held status untouched, while the paid flag above
                // is still updated.
                if (status.statusDisplay.isNotBlank()) {
                    // Only patches an already loaded payment; if none is held the copy yields null
                    // and nothing is created.
                    _cryptoPayment.value = _cryptoPayment.value?.copy(
                        status = status.status,
                        statusDisplay = status.statusDisplay,
                    )
                }
                // Matching ignores case via Locale.ROOT, so "approved" and "APPROVED" give the
                // same message; an unknown value is shown as-is inside the generic template.
                status.confirmationStatus?.let { confirmationStatus ->
                    _paymentStatusMessage.value = when (confirmationStatus.uppercase(Locale.ROOT)) {
                        "PENDING" -> text(R.string.confirmation_pending)
                        "APPROVED" -> text(R.string.payment_approved)
                        "REJECTED" -> text(R.string.confirmation_rejected)
                        else -> text(R.string.confirmation_status, confirmationStatus)
                    }
                }
            }
        }
    }

    /**
     * Resets the payment view to its empty state; loading and confirming flags are not touched.
     */
    fun clearPaymentState() {
        _cryptoPayment.value = null
        _paymentError.value = null
        _paymentStatusMessage.value = null
        _paymentPaid.value = false
    }

    // ── Checkout summary (coupons + wallet & shipping charges) ──────────
    private val _checkoutSummary = MutableStateFlow<CheckoutSummary?>(null)

    fun applyCoupon(code: String) {
        viewModelScope.launch {
            _paymentLoading.value = true
            _paymentError.value = null
            // The coupon is priced against the subtotal when the current summary has one, else its
            // total; with no summary yet the repository receives null.
            val baseSubtotal = _checkoutSummary.value?.subtotalUsd
                ?: _checkoutSummary.value?.totalUsd
            paymentRepository.applyCoupon(code, baseSubtotal, language.value)
                .onSuccess { summary ->
                    _checkoutSummary.value = summary
                    showMessage(text(R.string.coupon_applied, summary.coupon?.code ?: ""))
                }
                .onFailure {
                    _paymentError.value = it.message
                    showMessage(it.message ?: text(R.string.coupon_apply_error))
                }
            _paymentLoading.value = false
        }
    }

    /**
     * Unlike applying, this keeps any earlier error visible until a new one replaces it.
     */
    fun removeCoupon() {
        viewModelScope.launch {
            _paymentLoading.value = true
            paymentRepository.removeCoupon(language.value)
                .onSuccess { summary ->
                    _checkoutSummary.value = summary
                    showMessage(text(R.string.coupon_removed))
                }
                .onFailure {
                    _paymentError.value = it.message
                    showMessage(it.message ?: text(R.string.coupon_remove_error))
                }
            _paymentLoading.value = false
        }
    }

    /**
     * onReady runs only after the summary is stored, so the caller can read it straight away; it
     * is skipped on failure.
     */
    fun prepareWalletCharge(amountUsd: Double, onReady: () -> Unit = {}) {
        viewModelScope.launch {
            _paymentLoading.value = true
            _paymentError.value = null
            paymentRepository.prepareWalletCharge(amountUsd)
                .onSuccess { summary ->
                    _checkoutSummary.value = summary
                    onReady()
                }
                .onFailure {
                    _paymentError.value = it.message
                    showMessage(it.message ?: text(R.string.wallet_prepare_error))
                }
            _paymentLoading.value = false
        }
    }

    fun prepareShippingPay(orderId: String, onReady: () -> Unit = {}) {
        viewModelScope.launch {
            _paymentLoading.value = true
            _paymentError.value = null
            paymentRepository.prepareShippingPay(orderId)
                .onSuccess { summary ->
                    _checkoutSummary.value = summary
                    onReady()
                }
                .onFailure {
                    _paymentError.value = it.message
                    showMessage(it.message ?: text(R.string.shipping_prepare_error))
                }
            _paymentLoading.value = false
        }
    }

}
