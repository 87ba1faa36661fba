/*
 * Records an incoming message as the current one, speaks it in the chosen language, then posts a
 * reply notification. announce first writes every argument into LastMessage. It then builds the
 * spoken line from the language's prompts and queues the reply question to run after the message.
 * ReplyNotifier is called last.
 */
package com.selnelor.sample

import android.app.PendingIntent
import android.content.Context
import android.util.Log

/**
 * Turns an incoming message into speech and a ready-to-reply state, then
 * posts the reply notification.
 *
 * replyActionIntent / replyResultKey are WhatsApp-only; pass null for SMS.
 *
 * spokenOverride: if non-null, this exact text is spoken verbatim instead of
 * the built prefix + body.
 */
object MessageAnnouncer {

    private const val TAG = "SelneLorAnnounce"

    fun announce(
        ctx: Context,
        kind: LastMessage.Kind,
        senderName: String,
        groupName: String?, // WhatsApp group name; null for personal chats/SMS
        body: String,
        senderNumber: String = "",
        packageName: String = "",
        replyActionIntent: PendingIntent? = null,
        replyResultKey: String? = null,
        openChatIntent: PendingIntent? = null,
        spokenOverride: String? = null,
    ) {
        LastMessage.kind = kind
        LastMessage.senderName = senderName
        LastMessage.senderNumber = senderNumber
        LastMessage.packageName = packageName
        LastMessage.text = body
        // Setting the timestamp together with the kind is what makes LastMessage.hasMessage true,
        // even when the body is empty.
        LastMessage.whenMs = System.currentTimeMillis()
        LastMessage.replyActionIntent = replyActionIntent
        LastMessage.replyResultKey = replyResultKey
        LastMessage.openChatIntent = openChatIntent

        val lang = Prefs.lang(ctx)
        val p = lang.prompts
        // With no group, the newMessage prompt takes the sender as its one argument and the body
        // is appended after it. With a group, newMessageInGroup takes the sender, then the group.
        // A blank group name counts as none.
        val spoken = when {
            spokenOverride != null -> spokenOverride
            groupName.isNullOrBlank() -> String.format(p.newMessage, senderName) + body
            else -> String.format(p.newMessageInGroup, senderName, groupName) + body
        }
        Log.i(TAG, "Speaking message from $senderName")
        Speaker.init(ctx)

        // Speak the message first, then ask whether to reply once it finishes.
        Speaker.speak(spoken) {
            Speaker.speak(p.askReply)
        }
        ReplyNotifier.post(ctx, senderName)
    }
}
