/*
 * Drives the account screens through the UI: login with a server error and then success,
 * registration through OTP, the registration flow modes with their web fallback, password reset,
 * the profile pages with sign-out, and profile editing. Private helpers bring each test to its
 * starting screen. Each test then waits on visible text or view-model state rather than fixed
 * delays. Several tests set up the server first, with a flow mode or a one-off failure, so that
 * the next UI action meets that response.
 */
package com.evbevia.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountJobsTest : AppTest() {
    /**
     * Returns only once the login title is on screen, so the fields typed into next already exist.
     */
    private fun toLogin() {
        toHome()
        press(R.string.sa_sign_in)
        waitText(str(R.string.sc_login_title))
    }

    /**
     * Fills phone, password and first name but leaves Register unpressed, so each test can set the
     * server up before submitting; each caller passes its own phone number.
     */
    private fun toRegister(phone: String) {
        toLogin()
        press(R.string.sc_no_account_register)
        type(R.string.sc_phone, phone)
        type(R.string.sc_password, "pass1234")
        type(R.string.sc_first_name, "Reza")
    }

    /**
     * Signs in through the view model rather than the form, then waits for the seeded user's full
     * name on the profile.
     */
    private fun toProfile() {
        toHome()
        signIn()
        press(R.string.nav_profile)
        waitText("Sara Ahmadi")
    }

    @Test fun loginShowsTheServerMessageThenSignsInAndReturns() {
        toLogin()
        type(R.string.sc_phone, PHONE)
        type(R.string.sc_password, "wrong")
        press(R.string.sc_sign_in)
        // The wrong password must show the server's own message text.
        waitText("Invalid phone or password")
        retype(R.string.sc_password, PASSWORD)
        press(R.string.sc_sign_in)
        waitText(str(R.string.sa_hello, "Sara"))
        press(R.string.nav_profile)
        waitText("Sara Ahmadi")
    }

    @Test fun registerThenOtpSignsIn() {
        toRegister("09351112233")
        press(R.string.sc_register)
        waitText(str(R.string.sc_otp_title))
        // The code comes from the server's record for this phone; the !! fails the test outright
        // if none was issued.
        type(R.string.sc_otp_code, server.otpFor("09351112233")!!)
        press(R.string.sc_verify)
        waitText(str(R.string.sa_hello, "Reza"))
        // Besides the greeting, the view model's own login flag must turn true.
        waitUntil { vm.isLoggedIn.value }
    }

    @Test fun registerLaterShowsTheMessageWebFallbackThenDirectSignsIn() {
        // In the "later" flow, registration succeeds without signing in, as the message and the
        // false flag below show.
        server.registrationFlow = "later"
        toRegister("09351112244")
        press(R.string.sc_register)
        waitText("Account created. Please sign in.")
        assertFalse(vm.isLoggedIn.value)
        // A 404 on the next initiate call sends the app to the web registration page, checked by
        // its title and the "/register/" page.
        server.failNext("/api/mobile/register/initiate/", 404)
        press(R.string.sc_register)
        waitText(str(R.string.registration_title))
        waitPage("/register/")
        back()
        // Back on the form, the "direct" flow with a new phone signs in straight after Register.
        server.registrationFlow = "direct"
        retype(R.string.sc_phone, "09351112255")
        press(R.string.sc_register)
        waitText(str(R.string.sa_hello, "Reza"))
        waitUntil { vm.isLoggedIn.value }
    }

    @Test fun passwordResetOpensTheWebPage() {
        toLogin()
        press(R.string.sc_forgot_password)
        press(R.string.sc_password_reset_open)
        waitPage("/password-reset/")
    }

    @Test fun profileShowsTheUserAndOpensItsPagesThenSignsOut() {
        toProfile()
        // Amounts and counts pass through the string resources, so 25.0, 2 and 0 must match the
        // seeded user's wallet, orders and favorites exactly.
        for (text in listOf(str(R.string.sc_wallet_balance, 25.0), str(R.string.sc_orders_count, 2), str(R.string.sc_favorites_count, 0))) waitText(text)
        // Each pair is a profile entry and a text that only its page shows; after every visit,
        // back must return to the profile, proved by the name.
        for ((entry, shown) in listOf(R.string.sc_edit_profile to str(R.string.save), R.string.sc_orders to str(R.string.sb_order_id, "ORD-1001"),
            R.string.sc_favorites to str(R.string.sa_favorites_empty), R.string.sc_settings to str(R.string.sc_language), R.string.sc_about_title to str(R.string.sc_about_text))) {
            press(entry)
            waitText(shown)
            back()
            waitText("Sara Ahmadi")
        }
        press(R.string.blog_title)
        waitPage("/blog/")
        // Back on the profile, its refresh checks the session (as earlier ones may still do).
        back()
        waitCallsTo("/api/mobile/auth/me/")
        // Signing out replaces the profile with the guest message and both auth buttons.
        press(R.string.sc_sign_out)
        waitText(str(R.string.sc_guest_message))
        waitText(str(R.string.sc_sign_in))
        waitText(str(R.string.sc_register))
    }

    @Test fun editProfileSavesTheNameOnTheServer() {
        toProfile()
        press(R.string.sc_edit_profile)
        retype(R.string.sc_first_name, "Mina")
        press(R.string.save)
        waitText("Mina Ahmadi")
        // single() also fails unless exactly one update request was sent, and its JSON body must
        // carry the new first name.
        assertTrue(requests("/api/mobile/profile/update/").single().body.contains("\"first_name\":\"Mina\""))
    }
}
