/*
 * Reads incoming text messages aloud while reading SMS is switched on. The parts of one message
 * are joined and handed to MessageAnnouncer with the sender's number as name and number.
 */
package com.selnelor.sample

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony

class SmsReceiver : BroadcastReceiver() {

    override fun onReceive(ctx: Context, intent: Intent) {
        if (!Prefs.readSms(ctx)) return
        val parts = Telephony.Sms.Intents.getMessagesFromIntent(intent)
        if (parts.isNullOrEmpty()) return
        val number = parts[0].originatingAddress ?: return
        val body = parts.joinToString("") { it.messageBody ?: "" }
        MessageAnnouncer.announce(
            ctx.applicationContext, LastMessage.Kind.SMS,
            number, null, body,
            senderNumber = number,
        )
    }
}
