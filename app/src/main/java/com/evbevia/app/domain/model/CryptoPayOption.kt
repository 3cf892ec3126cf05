/*
 * One entry of a checkout summary's options list; a plain value holder without logic.
 */
package com.evbevia.app.domain.model

data class CryptoPayOption(
    val code: String,
    val symbol: String,
    val network: String,
    val address: String,
    val amountCrypto: Double,
    val priceUsd: Double,
    val explorerName: String,
    val explorerAddressUrl: String
)
