/*
 * Registration outcome flags for OTP and authentication, with optional profile, redirect and
 * message.
 */
package com.evbevia.app.data.repository

import com.evbevia.app.domain.model.UserProfile

data class RegistrationResult(
    val requiresOtp: Boolean,
    val authenticated: Boolean,
    val user: UserProfile?,
    val redirectUrl: String?,
    val message: String?,
)
