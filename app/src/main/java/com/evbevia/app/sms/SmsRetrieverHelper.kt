package com.evbevia.app.sms

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Telephony
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Listens for incoming SMS (the READ_SMS/RECEIVE_SMS permissions the register screen asks for) and
 * hands the numeric code of each message to the OTP screen through [codes].
 */
object SmsRetrieverHelper {
    private val _codes = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 1)
    val codes: SharedFlow<String> = _codes
    private var receiver: BroadcastReceiver? = null

    private val codePattern = Regex("(?<!\\d)(\\d{4,6})(?!\\d)")

    /** The first run of 4 to 6 digits in a message body, or null. */
    fun extractCode(body: String): String? = codePattern.find(body)?.groupValues?.get(1)

    fun start(activity: Activity) {
        if (receiver != null) return
        val r = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val body = Telephony.Sms.Intents.getMessagesFromIntent(intent).orEmpty()
                    .joinToString("") { it?.messageBody.orEmpty() }
                extractCode(body)?.let { _codes.tryEmit(it) }
            }
        }
        ContextCompat.registerReceiver(
            activity.applicationContext,
            r,
            IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION),
            ContextCompat.RECEIVER_EXPORTED,
        )
        receiver = r
    }
}
