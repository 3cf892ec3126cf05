package com.evbevia.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PaymentRulesTest : AppTest() {
    // A payment reply without success and order id is an error, not an empty payment.
    @Test fun paymentDetailWithoutSuccessOrOrderIdFails() {
        toHome()
        signIn()
        server.failNext("/api/mobile/payment/ORD-1002/", 200)
        compose.runOnUiThread { vm.loadPaymentDetail("ORD-1002") }
        waitUntil { vm.paymentError.value != null }
        assertEquals(str(R.string.order_not_found_error), vm.paymentError.value)
        assertNull(vm.cryptoPayment.value)
    }

    // An empty cart gives the server's error: checkout drops its summary and no order is created.
    @Test fun emptyCartFailsCheckoutAndOrderWithTheServerMessage() {
        toHome()
        signIn()
        addToCart("amoxicillin-500")
        compose.runOnUiThread { vm.loadCheckout() }
        waitUntil { vm.checkoutSummary.value != null }
        compose.runOnUiThread { vm.removeFromCart("amoxicillin-500") }
        waitUntil { vm.cartItems.value.isEmpty() }
        compose.runOnUiThread { vm.loadCheckout() }
        waitUntil { vm.paymentError.value == "Cart is empty" }
        assertNull(vm.checkoutSummary.value)
        compose.runOnUiThread { vm.createCryptoOrder("TRX") {} }
        waitUntil { vm.paymentError.value != null && !vm.paymentConfirming.value }
        assertEquals("Cart is empty", vm.paymentError.value)
        assertNull(vm.cryptoPayment.value)
    }
}
