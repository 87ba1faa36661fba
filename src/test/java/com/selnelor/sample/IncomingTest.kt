package com.selnelor.sample

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Intent
import android.os.Process
import android.provider.Telephony
import android.service.notification.StatusBarNotification
import com.selnelor.sample.Phone.app
import com.selnelor.sample.Phone.engineReady
import com.selnelor.sample.Phone.spoken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech

/** Jobs 9 and 10: WhatsApp notifications and text messages are read aloud and wait for a reply. */
@RunWith(RobolectricTestRunner::class)
class IncomingTest {
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private lateinit var listener: MessageListenerService

    @Before fun setUp() {
        Phone.freshProcess()
        Phone.setUp("es")
        // Bound by Android once notification access is on.
        listener = Robolectric.buildService(MessageListenerService::class.java).create().get()
        listener.onListenerConnected()
        engineReady()
    }

    private fun post(
        title: String, text: String, pkg: String = "com.whatsapp", id: Int = 1,
        flags: Int = 0, build: Notification.Builder.() -> Unit = {},
    ) {
        val n = Notification.Builder(app, "chats").setSmallIcon(android.R.drawable.sym_def_app_icon)
            .setContentTitle(title).setContentText(text).apply(build).build()
        n.flags = n.flags or flags
        listener.onNotificationPosted(
            StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, 0L)
        )
        ShadowLooper.idleMainLooper()
    }

    @Test fun whatsAppMessageIsSpokenAndWaitsForAReply() {
        val chat = PendingIntent.getActivity(app, 1, Intent("chat"), PendingIntent.FLAG_IMMUTABLE)
        val reply = PendingIntent.getBroadcast(app, 2, Intent("reply"), PendingIntent.FLAG_MUTABLE)
        post("Ann", "Are you home?") {
            setContentIntent(chat)
            addAction(Notification.Action.Builder(null, "Reply", reply).addRemoteInput(RemoteInput.Builder("txt").build()).build())
        }
        val es = Languages.byId("es").prompts
        assertEquals(listOf("Mensaje de Ann: Are you home?", es.askReply), spoken())
        assertEquals(LastMessage.Kind.WHATSAPP, LastMessage.kind)
        assertEquals("Ann" to "Are you home?", LastMessage.senderName to LastMessage.text)
        assertEquals(reply to "txt", LastMessage.replyActionIntent to LastMessage.replyResultKey)
        assertEquals(chat, LastMessage.openChatIntent)
        assertEquals("Message from Ann", notifications.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))

        // A message cut short (here by a language tap) is reported through onStop; the question still follows.
        MessageAnnouncer.announce(app, LastMessage.Kind.WHATSAPP, "Ann", null, "Late?")
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        Speaker.speakFlush("Hola.")
        engine.utteranceProgressListener.onStop(Speaker.doneListeners.keys.single(), true)
        assertEquals(es.askReply, engine.spokenTextList.last())
    }

    @Test fun listenerFiltersWhatIsSpoken() {
        val es = Languages.byId("es").prompts
        post("Family", "Ann: see you at 6", pkg = "com.whatsapp.w4b")
        assertEquals("Mensaje de Ann, en el grupo Family: see you at 6", spoken().first())
        assertEquals("Ann", LastMessage.senderName)
        post("Ann", "\uD83D\uDCF7 Photo", id = 2)
        assertEquals(String.format(es.gotPhoto, "Ann"), spoken()[2])
        val heard = spoken().size

        post("Ann", "\uD83D\uDCF7 Photo", id = 2) // repeat
        post("Family", "3 new messages", id = 3, flags = Notification.FLAG_GROUP_SUMMARY)
        post("WhatsApp", "Backup in progress", id = 4, flags = Notification.FLAG_ONGOING_EVENT)
        post("Ann", "Contents hidden", id = 5)
        post("Ann", "Waiting for this message. This may take a while.", id = 6)
        post("WhatsApp", "Ann sent a message", id = 7)
        post("Ann", "Hi", pkg = "com.example.chat", id = 8)
        Prefs.setReadWhatsApp(app, false)
        post("Ann", "Hi", id = 9)
        assertEquals(heard, spoken().size)
    }

    /** A one-part SMS-DELIVER PDU from +15550001 saying "Hello", as the radio hands it on. */
    private fun smsReceived() = Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
        .putExtra("pdus", arrayOf<Any>(hex("0004089151550010000062122415300000" + "05C8329BFD06")))
        .putExtra("format", "3gpp")

    private fun hex(s: String) = ByteArray(s.length / 2) { s.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

    @Test fun textMessageIsSpokenAndWaitsForAReply() {
        app.sendBroadcast(smsReceived())
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Mensaje de +15550001: Hello", Languages.byId("es").prompts.askReply), spoken())
        assertEquals(LastMessage.Kind.SMS, LastMessage.kind)
        assertEquals("+15550001", LastMessage.senderNumber)
        assertEquals(1, notifications.size())

        Phone.freshProcess()
        Prefs.setReadSms(app, false)
        app.sendBroadcast(smsReceived())
        ShadowLooper.idleMainLooper()
        assertTrue(!LastMessage.hasMessage())
    }
}
