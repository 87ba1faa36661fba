package com.selnelor.sample

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import com.selnelor.sample.Phone.app
import com.selnelor.sample.Phone.engineReady
import com.selnelor.sample.Phone.launch
import com.selnelor.sample.Phone.spoken
import com.selnelor.sample.Phone.tap
import com.selnelor.sample.Phone.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Jobs 11 and 12: replying by voice, from home or from the reply notification. */
@RunWith(RobolectricTestRunner::class)
class ReplyTest {
    private val en = Languages.byId("en").prompts
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before fun setUp() {
        Phone.freshProcess()
        Phone.setUp()
        // A phone that sends SMS and has a speech recognizer.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true)
        val recognizer = ComponentName("com.example.voice", "com.example.voice.Recognizer")
        shadowOf(app.packageManager).addServiceIfNotPresent(recognizer)
        shadowOf(app.packageManager).addIntentFilterForService(recognizer, IntentFilter(RecognitionService.SERVICE_INTERFACE))
    }

    private fun smsFromBob() =
        MessageAnnouncer.announce(app, LastMessage.Kind.SMS, "+15550001", null, "Lunch?", senderNumber = "+15550001")

    private fun answer(a: Activity, vararg said: String, result: Int = Activity.RESULT_OK) {
        val asked = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.action)
        shadowOf(a).receiveResult(asked, result, Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(*said)))
    }

    @Test fun spokenReplyGoesOutAsSms() {
        smsFromBob()
        val a = launch().get()
        engineReady()
        tap(a, "\uD83C\uDFA4  REPLY")
        assertEquals(en.listenNow, spoken().last())
        answer(a, "  On my way ")
        assertEquals(listOf("You said:", "On my way", "Send it to +15550001?"), texts(a).take(3))
        assertEquals(String.format(en.confirm, "On my way"), spoken().last())
        tap(a, "\u2714  YES")
        val sms = shadowOf(a.getSystemService(SmsManager::class.java)!!.createForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId())).lastSentMultipartTextMessageParams
        assertEquals("+15550001", sms.destinationAddress)
        assertEquals(listOf("On my way"), sms.parts)
        assertEquals(en.sentOk, spoken().last())
        assertEquals(0, notifications.size())
        assertTrue(texts(a).any { it.startsWith("Last message") })
    }

    @Test fun noListensAgainAndAnEmptyAnswerIsNotHeard() {
        smsFromBob()
        val a = launch().get()
        engineReady()
        tap(a, "\uD83C\uDFA4  REPLY")
        answer(a, "Maybe")
        tap(a, "\u2716  NO")
        answer(a, result = Activity.RESULT_CANCELED)
        assertEquals(en.didNotHear, spoken().last())
        assertTrue(texts(a).any { it.startsWith("Last message") })
    }

    @Test fun notificationTapStartsTheReplyFlow() {
        smsFromBob()
        val open = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        val cold = launch(Intent(open)).get()
        engineReady()
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertEquals("en-US", shadowOf(cold).nextStartedActivityForResult.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))

        val c = launch()
        c.newIntent(Intent(open))
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(c.get()).nextStartedActivityForResult.intent.action)
    }

    @Test fun whatsAppReplyUsesTheInlineActionElseOpensTheChat() {
        assertEquals(ReplySender.Result.NothingToReplyTo, ReplySender.send(app, "Hi"))

        var delivered: Intent? = null
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { delivered = i }
        }, IntentFilter("reply"), Context.RECEIVER_EXPORTED)
        val action = PendingIntent.getBroadcast(app, 0, Intent("reply"), PendingIntent.FLAG_MUTABLE)
        val chat = PendingIntent.getActivity(app, 0, Intent("chat"), PendingIntent.FLAG_IMMUTABLE)
        MessageAnnouncer.announce(
            app, LastMessage.Kind.WHATSAPP, "Ann", null, "Hi", packageName = "com.whatsapp",
            replyActionIntent = action, replyResultKey = "k", openChatIntent = chat,
        )
        assertEquals(ReplySender.Result.Sent, ReplySender.send(app, "See you"))
        ShadowLooper.idleMainLooper()
        assertEquals("See you", RemoteInput.getResultsFromIntent(delivered!!).getCharSequence("k").toString())
        assertNull(LastMessage.replyActionIntent)

        assertEquals(ReplySender.Result.OpenedChatInstead, ReplySender.send(app, "Again"))
        assertEquals("chat", shadowOf(app).nextStartedActivity.action)

        LastMessage.openChatIntent = null
        assertEquals(ReplySender.Result.Failed, ReplySender.send(app, "Again"))
    }
}
