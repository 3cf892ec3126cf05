package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CryptoPayOptionDto(
    val code: String = "",
    val symbol: String = "",
    val network: String = "",
    val address: String = "",
    @SerialName("amount_crypto") val amountCrypto: Double = 0.0,
    @SerialName("price_usd") val priceUsd: Double = 0.0,
    @SerialName("explorer_name") val explorerName: String = "",
    @SerialName("explorer_address_url") val explorerAddressUrl: String = ""
)
