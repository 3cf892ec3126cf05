/*
 * Plain value holder for the coupon attached to a checkout summary.
 */
package com.evbevia.app.domain.model

data class AppliedCoupon(
    val code: String,
    val discountPercentage: Double,
    val discountAmount: Double,
    val finalAmount: Double,
    val originalAmount: Double
)
