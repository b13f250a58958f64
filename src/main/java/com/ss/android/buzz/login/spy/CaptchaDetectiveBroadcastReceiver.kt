/*
 * Broadcast receiver that scans incoming SMS for a four-digit code and passes every code it finds
 * to one stored callback. Because it is an object, that callback is shared across the whole
 * process.
 */
package com.ss.android.buzz.login.spy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.telephony.SmsMessage
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 验证码侦探广播接收器
 *
 * 当设备上收到短信的时候，会触发接收器的[onReceive]方法， 会解析短信验证码，然后交给回调。
 */
object CaptchaDetectiveBroadcastReceiver: BroadcastReceiver() {

    /**
     * Stays null until it is assigned; while it is null, extracted codes are dropped.
     */
    private var captchaCallback:(String.()->Unit)? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        if(Telephony.Sms.Intents.SMS_RECEIVED_ACTION == intent?.action) {
            intent?.extras?.let {
                val extraData = it["pdus"] ?: return@let

                val smsArray = extraData as? Array<*> ?: return@let

                for(sms in smsArray){
                    // Each entry is one message part. An entry that is not a byte array is
                    // skipped, and the rest of the broadcast is still processed.
                    val sms = sms as? ByteArray ?: continue

                    val message = SmsMessage.createFromPdu(sms)
                    val body = message.messageBody

                    val value = extractCode(body) ?: continue
                    captchaCallback?.invoke(value)
                }
            }
        }
    }

    private fun extractCode(s: String): String? {
        // Returns the first run of four digits anywhere in the body, so "code 123456" yields
        // "1234". The loop returns on its first match, and a body with no match gives null.
        val pattern: Pattern = Pattern.compile("[0-9]{4}")
        val matcher: Matcher = pattern.matcher(s)
        while (matcher.find())
            return matcher.group()

        return null
    }
}
