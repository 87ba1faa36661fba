/*
 * Turns real messages from the two WhatsApp packages into a spoken announcement with a reply
 * route, while reading WhatsApp is switched on. onNotificationPosted first runs a chain of early
 * returns: flags, empty title, placeholder text, app-name title, and a repeat of the last key and
 * text. It then splits off a group sender prefix, maps media markers to a prompt and picks the
 * first action that takes remote input, and hands everything to MessageAnnouncer. lastKey and
 * lastText are the only state kept between calls.
 */
package com.selnelor.sample

import android.app.Notification
import android.app.PendingIntent
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log

// Watches WhatsApp notifications and announces the message text that the
// notification itself carries. Summaries, ongoing notifications and
// content-free placeholders are skipped.
class MessageListenerService : NotificationListenerService() {

    override fun onListenerConnected() {
        super.onListenerConnected()
        // Speech is set up as soon as the listener binds, before any notification is handled.
        Speaker.init(applicationContext)
        Log.i(TAG, "Notification listener connected")
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        if (sbn == null) return
        val pkg = sbn.packageName ?: return
        if (pkg !in WHATSAPP_PACKAGES) return
        if (!Prefs.readWhatsApp(applicationContext)) return

        val notif = sbn.notification ?: return
        val flags = notif.flags
        // Summary notifications bundle other notifications, and ongoing ones are status rather
        // than messages, so both are dropped.
        if ((flags and Notification.FLAG_GROUP_SUMMARY) != 0) return
        if ((flags and Notification.FLAG_ONGOING_EVENT) != 0) return

        val extras = notif.extras
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()?.trim().orEmpty()
        // Falls back to the big text only when the plain text is empty after trimming.
        var text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()?.trim().orEmpty()
            .ifEmpty { extras.getCharSequence(Notification.EXTRA_BIG_TEXT)?.toString()?.trim().orEmpty() }

        // A notification with no title has no sender to name.
        if (title.isEmpty()) return

        // Placeholder texts ("new message", "contents hidden", "checking for
        // new messages", ...) carry no message content, so stay silent.
        val lt = text.lowercase()
        // An empty text also lands here, because the set holds the empty string.
        if (lt in SKIP_TEXTS) {
            Log.i(TAG, "Skipping content-free notification (hidden preview or status)")
            return
        }
        // "Waiting for this message" placeholder: no content, stay silent.
        if (text.startsWith("Waiting for this message", ignoreCase = true)) {
            return
        }

        val isWhatsAppAppName = title.equals("WhatsApp", ignoreCase = true) ||
                title.equals("WhatsApp Business", ignoreCase = true)

        // The app name as title means there is no sender; don't announce it.
        if (isWhatsAppAppName) return

        // Skip exact re-posts of the same notification.
        if (sbn.key == lastKey && text == lastText) return
        // The repeat check compares the raw text, before any group prefix is removed. Only the
        // single most recent notification is remembered.
        lastKey = sbn.key
        lastText = text

        // Group messages arrive with the GROUP as the title and the sender
        // prefixed in the text ("Sender: text"). Strip it out so we announce
        // the actual sender and group, not the group name as if it were a person.
        var senderName = title
        var groupName: String? = null
        // Example: title "Family" with text "Ann: see you at 6" gives sender "Ann", text "see you
        // at 6" and group "Family". The prefix must be 1 to 40 characters with no colon or
        // newline, followed by a colon and whitespace. If the prefix equals the title, ignoring
        // case, nothing is split.
        val senderMatch = Regex("""^([^:\n]{1,40}):\s+([\s\S]+)$""").find(text)
        if (senderMatch != null && !senderMatch.groupValues[1].equals(title, ignoreCase = true)) {
            senderName = senderMatch.groupValues[1].trim()
            text = senderMatch.groupValues[2].trim()
            groupName = title
        }

        val p = Prefs.lang(applicationContext).prompts
        val lower = text.lowercase()
        // Text such as "📷 Photo" becomes the gotPhoto prompt filled with the sender. That phrase
        // is passed as both body and spoken override, so the group name is not spoken for media.
        val mediaSpoken: String? = when {
            text.startsWith("📷") || lower == "photo" || lower == "📷 photo" ->
                String.format(p.gotPhoto, senderName)
            text.startsWith("📹") || lower == "video" || lower == "📹 video" ->
                String.format(p.gotVideo, senderName)
            text.startsWith("🎤") || text.startsWith("🎙") || lower.contains("voice message") ->
                String.format(p.gotVoice, senderName)
            text.startsWith("📎") || text.startsWith("📄") ->
                // Attachments shown with a paperclip or document icon are
                // spoken generically.
                String.format(p.gotFile, senderName)
            else -> null
        }

        // Find the inline-reply action and its RemoteInput result key.
        var replyIntent: PendingIntent? = null
        var replyKey: String? = null
        // Only the first action that has remote inputs is used, and only the key of its first
        // input. If no action has one, both values stay null.
        for (action in notif.actions ?: emptyArray<Notification.Action>()) {
            val inputs = action.remoteInputs
            if (!inputs.isNullOrEmpty()) {
                replyIntent = action.actionIntent
                replyKey = inputs[0].resultKey
                break
            }
        }

        if (mediaSpoken != null) {
            MessageAnnouncer.announce(
                applicationContext, LastMessage.Kind.WHATSAPP,
                senderName, groupName, mediaSpoken,
                packageName = pkg,
                replyActionIntent = replyIntent,
                replyResultKey = replyKey,
                openChatIntent = notif.contentIntent,
                spokenOverride = mediaSpoken,
            )
        } else {
            MessageAnnouncer.announce(
                applicationContext, LastMessage.Kind.WHATSAPP,
                senderName, groupName, text,
                packageName = pkg,
                replyActionIntent = replyIntent,
                replyResultKey = replyKey,
                openChatIntent = notif.contentIntent,
            )
        }
    }

    /**
     * Written each time a notification passes the filters up to the repeat check, and read only by
     * that check.
     */
    private var lastKey: String? = null
    private var lastText: String? = null

    companion object {
        private const val TAG = "SelneLorListener"
        val WHATSAPP_PACKAGES = setOf("com.whatsapp", "com.whatsapp.w4b")

        /**
         * Notification text that carries NO real message content — a summary
         * or a hidden-preview stub. Matched against the trimmed, lowercased text.
         */
        private val SKIP_TEXTS = setOf(
            "",
            "new message",
            "message",
            "contents hidden",
            "content hidden",
            "checking for new messages",
            "whatsapp",
            "you have a new message",
        )
    }
}
