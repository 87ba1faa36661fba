/*
 * Holds one process-wide record of the latest announced message. MessageAnnouncer.announce
 * overwrites it field by field on each announcement. The fields start empty, so hasMessage reports
 * false until the first announce.
 */
package com.selnelor.sample

import android.app.PendingIntent

/**
 * The single "current message" waiting for a reply. Set by whichever source
 * most recently announced a message.
 */
object LastMessage {
    enum class Kind { WHATSAPP, SMS }

    @Volatile var kind: Kind? = null
    @Volatile var senderName: String = ""
    @Volatile var senderNumber: String = ""
    @Volatile var packageName: String = ""
    @Volatile var text: String = ""
    @Volatile var whenMs: Long = 0

    // For WhatsApp: the notification's inline-reply action intent and its
    // RemoteInput result key.
    @Volatile var replyActionIntent: PendingIntent? = null
    @Volatile var replyResultKey: String? = null

    // WhatsApp: the notification's main contentIntent.
    @Volatile var openChatIntent: PendingIntent? = null

    /**
     * True only after an announce has set both a kind and a positive timestamp.
     */
    fun hasMessage(): Boolean = kind != null && whenMs > 0

    /**
     * Drops only the inline-reply pair and leaves sender, text and timestamp as they were, so
     * hasMessage is unchanged.
     */
    fun clearReplyAction() {
        replyActionIntent = null
        replyResultKey = null
    }
}
