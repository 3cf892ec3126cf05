/*
 * Holds a user's contact details, wallet balance and wallet flag as one immutable value.
 */
package com.evbevia.app.domain.model

data class UserProfile(
    val phone: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val address: String,
    val walletBalance: Double,
    val walletEnabled: Boolean
)
