package com.evbevia.app.ui

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evbevia.app.data.repository.AuthRepository
import com.evbevia.app.data.repository.CartRepository
import com.evbevia.app.data.repository.OrderRepository
import com.evbevia.app.data.repository.PaymentRepository
import com.evbevia.app.domain.model.CartItem
import com.evbevia.app.domain.model.CheckoutSummary
import com.evbevia.app.domain.model.CryptoPaymentInfo
import com.evbevia.app.domain.model.Order
import com.evbevia.app.domain.model.UserProfile
import com.evbevia.app.worker.CartReminderWorker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// Loads and changes the cart, profile, orders, checkout and crypto payments,
// all run in the view model scope.
@SuppressLint("StaticFieldLeak")
class MainViewModel : ViewModel() {
    private lateinit var appContext: Context
    private lateinit var authRepository: AuthRepository
    private lateinit var cartRepository: CartRepository
    private lateinit var orderRepository: OrderRepository
    private lateinit var paymentRepository: PaymentRepository

    private lateinit var _cartItems: MutableStateFlow<List<CartItem>>
    private lateinit var _error: MutableStateFlow<String?>
    private lateinit var _user: MutableStateFlow<UserProfile?>
    private lateinit var _orders: MutableStateFlow<List<Order>>
    private lateinit var _checkoutSummary: MutableStateFlow<CheckoutSummary?>
    private lateinit var _cryptoPayment: MutableStateFlow<CryptoPaymentInfo?>
    private lateinit var _paymentLoading: MutableStateFlow<Boolean>
    private lateinit var _paymentError: MutableStateFlow<String?>
    private lateinit var _paymentConfirming: MutableStateFlow<Boolean>
    private lateinit var _paymentStatusMessage: MutableStateFlow<String?>
    private lateinit var _paymentPaid: MutableStateFlow<Boolean>

    /**
     * The cart is replaced only with the list the repository returns on success; on failure the
     * shown items stay and only the error is set.
     */
    fun removeFromCart(productId: String) {
        viewModelScope.launch {
            cartRepository.removeFromCart(productId)
                .onSuccess { _cartItems.value = it }
                .onFailure { _error.value = it.message }
        }
    }

    fun refreshCart() {
        viewModelScope.launch {
            _cartItems.value = cartRepository.getCart()
        }
    }

    fun refreshProfile() {
        viewModelScope.launch {
            // An invalid session clears both the user and the orders, so no profile or order list
            // from an earlier session stays visible.
            if (!authRepository.validateSession()) {
                _user.value = null
                _orders.value = emptyList<Order>()
            } else {
                _user.value = authRepository.getProfile()
                _orders.value = orderRepository.getOrders()
            }
        }
    }

    fun loadOrders() {
        viewModelScope.launch {
            // Without a valid session the current order list is left as it is, not cleared.
            if (authRepository.validateSession()) {
                _orders.value = orderRepository.getOrders()
            }
        }
    }

    fun loadOrderDetail(orderId: String, onResult: (Order?) -> Unit = {}) {
        viewModelScope.launch {
            onResult(orderRepository.getOrderDetail(orderId))
        }
    }

    fun loadCheckout() {
        viewModelScope.launch {
            _paymentLoading.value = true
            _paymentError.value = null
            // Loading is set before the call and cleared after both outcomes, and a failure also
            // drops any earlier summary so it is never shown beside the error.
            paymentRepository.getCheckout(language.value)
                .onSuccess { _checkoutSummary.value = it }
                .onFailure {
                    _paymentError.value = it.message
                    _checkoutSummary.value = null
                }
            _paymentLoading.value = false
        }
    }

    fun createCryptoOrder(currency: String, onSuccess: (String) -> Unit) {
        viewModelScope.launch {
            _paymentConfirming.value = true
            _paymentError.value = null
            paymentRepository.createOrder(currency)
                .onSuccess { info ->
                    _cryptoPayment.value = info
                    // A new order starts unpaid, replacing any paid flag left from an earlier
                    // payment.
                    _paymentPaid.value = false
                    _paymentStatusMessage.value = info.message
                    // These run only after the order exists: the cart is reloaded, its reminder
                    // cancelled and the order list refreshed before the caller gets the order id.
                    refreshCart()
                    CartReminderWorker.cancel(appContext)
                    loadOrders()
                    onSuccess(info.orderId)
                }
                .onFailure { _paymentError.value = it.message }
            // Reset on both success and failure; the launched refreshes may still be running at
            // this point.
            _paymentConfirming.value = false
        }
    }

    fun loadPaymentDetail(orderId: String) {
        viewModelScope.launch {
            _paymentLoading.value = true
            _paymentError.value = null
            paymentRepository.getPaymentDetail(orderId)
                .onSuccess { _cryptoPayment.value = it }
                .onFailure { _paymentError.value = it.message }
            _paymentLoading.value = false
            // The status check runs even when the detail call failed, once loading has been
            // cleared.
            refreshPaymentStatus(orderId)
        }
    }

}
