/*
 * Sends a dictated reply to whoever sent LastMessage. SMS goes out through the platform SmsManager
 * to the sender's number. WhatsApp goes back through the notification's inline-reply action; when
 * there is none, or it was cancelled, the chat is opened instead so the user can reply there.
 */
package com.selnelor.sample

import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import android.util.Log

object ReplySender {
    private const val TAG = "SelneLorReply"

    enum class Result { Sent, OpenedChatInstead, NothingToReplyTo, Failed }

    fun send(ctx: Context, text: String): Result {
        if (!LastMessage.hasMessage()) return Result.NothingToReplyTo
        return if (LastMessage.kind == LastMessage.Kind.SMS) sendSms(ctx, text) else sendWhatsApp(ctx, text)
    }

    private fun sendSms(ctx: Context, text: String): Result = try {
        // The manager of the phone's default SMS subscription.
        val sms = ctx.getSystemService(SmsManager::class.java)!!
            .createForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId())
        // Long replies are split into parts and sent as one multipart message.
        sms.sendMultipartTextMessage(LastMessage.senderNumber, null, sms.divideMessage(text), null, null)
        Result.Sent
    } catch (e: Exception) {
        Log.e(TAG, "SMS not sent", e)
        Result.Failed
    }

    private fun sendWhatsApp(ctx: Context, text: String): Result {
        val action = LastMessage.replyActionIntent
        val key = LastMessage.replyResultKey
        if (action != null && key != null) {
            try {
                val fill = Intent()
                RemoteInput.addResultsToIntent(
                    arrayOf(RemoteInput.Builder(key).build()), fill, Bundle().apply { putCharSequence(key, text) }
                )
                action.send(ctx, 0, fill)
                LastMessage.clearReplyAction()
                return Result.Sent
            } catch (e: PendingIntent.CanceledException) {
                Log.w(TAG, "Reply action cancelled; opening the chat instead")
            }
        }
        return try {
            val chat = LastMessage.openChatIntent
            if (chat != null) {
                chat.send()
            } else {
                val launch = ctx.packageManager.getLaunchIntentForPackage(LastMessage.packageName)
                    ?: return Result.Failed
                ctx.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            Result.OpenedChatInstead
        } catch (e: Exception) {
            Log.e(TAG, "Could not open the chat", e)
            Result.Failed
        }
    }
}
