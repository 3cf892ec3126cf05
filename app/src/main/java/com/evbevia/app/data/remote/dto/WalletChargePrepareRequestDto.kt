/*
 * Request body carrying one charge amount, serialized under the key amount_usd.
 */
package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WalletChargePrepareRequestDto(
    @SerialName("amount_usd") val amountUsd: Double
)
