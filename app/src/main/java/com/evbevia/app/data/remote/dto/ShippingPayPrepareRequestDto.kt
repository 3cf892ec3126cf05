/*
 * Request body carrying one order id, serialized under the key order_id.
 */
package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShippingPayPrepareRequestDto(
    @SerialName("order_id") val orderId: String
)
