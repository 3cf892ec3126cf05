/*
 * Checks two cart rules below the UI: the quantity that addToCart sends is clamped, and updates
 * and removals fall back to legacy form endpoints when the mobile API fails. The first test drives
 * MainViewModel and reads the request bodies the server logged. The second calls the cart
 * repository directly and inspects the cart it returns.
 */
package com.evbevia.app

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class CartRulesTest : AppTest() {
    // addToCart clamps the quantity it sends to 1..99.
    @Test fun addToCartClampsTheQuantity() {
        toHome()
        // 0 is sent as 1 and 500 as 99; the wait counts all add requests, 1 after the first case
        // and 2 after the second.
        for ((asked, sent) in listOf(0 to 1, 500 to 99)) {
            compose.runOnUiThread { vm.addToCart("ibuprofen-400", asked) }
            waitUntil { requests("/api/mobile/cart/add/").size == if (asked == 0) 1 else 2 }
            assertEquals("""{"product_id":"ibuprofen-400","quantity":$sent}""", body("/api/mobile/cart/add/"))
        }
    }

    // A failing modern update or remove falls back to the legacy form endpoints, which return the cart.
    @Test fun updateAndRemoveFallBackToTheLegacyEndpoints() {
        toHome()
        addToCart("amoxicillin-500", "ibuprofen-400")
        // With the next mobile update failing, the repository repeats it as a form post with
        // quantity=3, and the returned cart reads 3 then 1.
        server.failNext("/api/mobile/cart/update/", 500)
        val updated = runBlocking { vm.cartRepository.updateCartQuantity("amoxicillin-500", 3) }.getOrThrow()
        assertEquals("quantity=3", body("/cart/update/amoxicillin-500/"))
        assertEquals(listOf(3, 1), updated.map { it.quantity })
        // The same for removal: one legacy call, leaving only ibuprofen.
        server.failNext("/api/mobile/cart/remove/", 500)
        val left = runBlocking { vm.cartRepository.removeFromCart("amoxicillin-500") }.getOrThrow()
        assertEquals(1, requests("/cart/remove/amoxicillin-500/").size)
        assertEquals(listOf("ibuprofen-400"), left.map { it.id })
    }
}
