package com.evbevia.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BankCardDto(
    @SerialName("card_number") val cardNumber: String = "",
    val bank: String = "",
    @SerialName("account_holder") val accountHolder: String = ""
)
