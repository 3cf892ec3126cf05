/*
 * Drives checkout and payment through the Compose UI. Between steps the tests change the server's
 * payment state with rejectPayment and approvePayment, and check the JSON the app sent with
 * body(). toCheckout signs in, puts two units of one product in the cart and opens checkout.
 * payWithTrx then opens the TRX payment, confirmed by the deposit address appearing.
 */
package com.evbevia.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PaymentJobsTest : AppTest() {
    /**
     * Deposit address expected on screen once the TRX payment screen has loaded.
     */
    private val trxAddress = "TStubEvbeViaDepositTrxAddr00000002"

    private fun toCheckout() {
        toHome()
        signIn()
        // Adding the same id twice gives quantity 2, so the line reads 2 × 4.50 and the total is
        // 9.00.
        addToCart("amoxicillin-500", "amoxicillin-500")
        clickRes(R.string.nav_cart)
        clickRes(R.string.sb_checkout)
        waitText(str(R.string.sb_item_line, "Amoxicillin 500 mg Capsules", 2, 4.50))
    }

    private fun payWithTrx() {
        // Index 2 is the third control labelled with the pay string; the order body below shows it
        // picks TRX.
        clickNth(str(R.string.sb_pay), 2)
        waitText(trxAddress)
    }

    // Job 8: summary, coupon applied and removed, paying creates the order and opens its crypto payment.
    @Test fun checkoutAppliesAndRemovesACouponThenPaysIntoANewOrder() {
        toCheckout()
        waitText(str(R.string.sb_total, 9.00))
        type(R.string.sb_coupon_label, "WELCOME10")
        clickRes(R.string.sb_apply)
        waitText(str(R.string.coupon_applied, "WELCOME10"))
        // WELCOME10 takes 0.90 off 9.00, which is 10%, leaving a total of 8.10.
        waitText(str(R.string.sb_discount, 0.90))
        waitText(str(R.string.sb_total, 8.10))
        clickRes(R.string.sb_remove)
        waitGone(str(R.string.sb_discount, 0.90))
        payWithTrx()
        // After the coupon is removed, the order request carries only the currency.
        assertEquals("""{"currency":"TRX"}""", body("/api/mobile/checkout/create-order/"))
        // ORD-1003 is the id the server gives the new order.
        waitText(str(R.string.sb_order_id, "ORD-1003"))
    }

    // Job 9: confirm with hash and note, then pending, rejected and approved after refreshes; then the orders list.
    @Test fun cryptoPaymentConfirmsRefreshesStatusAndOpensOrders() {
        toCheckout()
        payWithTrx()
        type(R.string.sb_tx_hash, "0xfeed")
        type(R.string.sb_note, "sent twice")
        clickRes(R.string.sb_confirm_payment)
        waitText(str(R.string.confirmation_pending))
        val sent = body("/api/mobile/payment/confirm/")
        // Field checks use contains, so key order and any extra fields in the body do not matter.
        // The whole body is the assertion message.
        assertTrue(sent, sent.contains("\"order_id\":\"ORD-1003\"") && sent.contains("\"tx_hash\":\"0xfeed\"") && sent.contains("\"note\":\"sent twice\""))
        // Status changes on the server only show after a refresh, so each refresh must fetch the
        // payment again.
        server.rejectPayment("ORD-1003")
        clickRes(R.string.sb_refresh_status)
        waitText(str(R.string.confirmation_rejected))
        server.approvePayment("ORD-1003")
        clickRes(R.string.sb_refresh_status)
        waitText(str(R.string.payment_approved))
        waitText(str(R.string.sb_paid))
        clickRes(R.string.sb_view_orders)
        waitText(str(R.string.sb_orders_title))
        waitText(str(R.string.sb_order_id, "ORD-1003"))
    }

    // Job 10: orders list; a pending order continues its payment, a paid one pays shipping in checkout.
    @Test fun ordersContinueAPendingPaymentAndPayShipping() {
        toHome()
        signIn()
        click(str(R.string.sa_orders))
        waitText(str(R.string.sb_order_id, "ORD-1001"))
        click(str(R.string.sb_order_id, "ORD-1002"))
        clickRes(R.string.sb_continue_payment)
        waitText(str(R.string.sb_confirm_payment))
        // Continuing a payment loads the payment detail for that order from the server.
        assertTrue(requests("/api/mobile/payment/ORD-1002/").isNotEmpty())
        // Two back presses return to the orders list before the paid order ORD-1001 is opened.
        back()
        back()
        click(str(R.string.sb_order_id, "ORD-1001"))
        clickRes(R.string.sb_pay_shipping)
        waitText(str(R.string.sb_mode_shipping))
        assertEquals("""{"order_id":"ORD-1001"}""", body("/api/mobile/shipping/pay-prepare/"))
    }

    // Job 16: only a positive amount is charged, in a wallet-mode checkout.
    @Test fun walletChargeRefusesNonPositiveAmountsAndOpensWalletCheckout() {
        toHome()
        signIn()
        click(str(R.string.wallet_title))
        // An empty amount and zero are both refused in the app; the check below shows no prepare
        // request was sent.
        for (bad in listOf("", "0")) {
            compose.onNode(hasSetTextAction()).performTextReplacement(bad)
            clickRes(R.string.sb_charge)
            waitText(str(R.string.sb_invalid_amount))
        }
        assertTrue(requests("/api/mobile/wallet/charge-prepare/").isEmpty())
        compose.onNode(hasSetTextAction()).performTextReplacement("12.5")
        clickRes(R.string.sb_charge)
        waitText(str(R.string.sb_mode_wallet))
        // The amount goes out as a JSON number in amount_usd.
        assertEquals("""{"amount_usd":12.5}""", body("/api/mobile/wallet/charge-prepare/"))
    }
}
