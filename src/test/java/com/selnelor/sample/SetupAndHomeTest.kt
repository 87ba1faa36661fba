package com.selnelor.sample

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.speech.tts.TextToSpeech
import com.selnelor.sample.Phone.app
import com.selnelor.sample.Phone.engineReady
import com.selnelor.sample.Phone.launch
import com.selnelor.sample.Phone.spoken
import com.selnelor.sample.Phone.tap
import com.selnelor.sample.Phone.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Jobs 1 to 8: the setup steps and the home screen, through MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner::class)
class SetupAndHomeTest {

    @Before fun fresh() = Phone.freshProcess()

    @Test fun step1AsksForNotificationAccessThenMovesOn() {
        assertEquals("Hear and Reply", app.applicationInfo.loadLabel(app.packageManager))
        val c = launch()
        engineReady()
        val a = c.get()
        assertEquals(listOf("Hear and Reply", "Step 1 of 3"), texts(a).take(2))
        tap(a, "OPEN SETTINGS")
        c.pause().resume()
        assertEquals(1, spoken().count { it.startsWith("Welcome. Step 1 of 3") })
        assertEquals("Tap Hear and Reply, and turn it on.", spoken().last())
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(a).nextStartedActivity.action)
        Phone.accessOn()
        c.pause().resume()
        assertTrue("Step 2 of 3" in texts(a))
    }

    @Test fun step2NeedsEveryPermission() {
        Phone.accessOn()
        val a = launch().get()
        tap(a, "ALLOW")
        assertEquals(Phone.perms.toList(), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Phone.perms[0])
        a.onRequestPermissionsResult(200, Phone.perms, intArrayOf(0, -1, -1, -1))
        assertTrue("Step 2 of 3" in texts(a))
        Phone.grantAll()
        a.onRequestPermissionsResult(200, Phone.perms, IntArray(4))
        assertTrue("Step 3 of 3" in texts(a))
    }

    @Test fun step3PicksALanguageAndFinishes() {
        Phone.accessOn(); Phone.grantAll()
        ShadowTextToSpeech.addLanguageAvailability(Locale("es"))
        val c = launch()
        engineReady()
        val a = c.get()
        val names = Languages.ALL.map { it.name }
        assertEquals(9, texts(a).count { t -> names.any { t.contains(it) } })
        assertTrue("\u2714 English  (no voice on this phone)" in texts(a))
        assertTrue("Español" in texts(a))
        tap(a, "Español")
        assertEquals("es", Prefs.langId(app))
        assertEquals("Hola. Voy a leer tus mensajes en voz alta.", spoken().last())
        tap(a, "Deutsch")
        assertEquals(Languages.byId("de").prompts.missingVoice, spoken().last())
        tap(a, "\u2714 FINISH")
        assertTrue(Prefs.setupDone(app))
        assertEquals(Languages.byId("de").prompts.ready, spoken().last())
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS) // the redraws a tap asked for stay away from home
        assertEquals("Hear and Reply", texts(a)[0])
        assertTrue(texts(launch().get()).any { it.startsWith("I am listening") })
    }

    @Test fun step3StopsRedrawingWhenItsActivityIsDestroyed() {
        Phone.accessOn(); Phone.grantAll()
        launch().pause().stop().destroy()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test fun homeShowsStatusLastMessageAndReply() {
        Phone.setUp("fr")
        val c = launch()
        engineReady()
        val a = c.get()
        assertTrue("No messages yet." in texts(a))
        tap(a, "\uD83C\uDFA4  REPLY")
        assertEquals(Languages.byId("fr").prompts.noLastChat, spoken().last())
        MessageAnnouncer.announce(app, LastMessage.Kind.SMS, "Ann", null, "Call me", senderNumber = "555")
        Phone.accessOn(false)
        c.pause().resume()
        val t = texts(a)
        assertTrue(t.any { it.startsWith("\u26a0 I cannot hear messages yet") })
        assertTrue(t.any { it.startsWith("FIX IT") })
        assertTrue(t.any { it.startsWith("Last message \u2014 from Ann (") })
        assertTrue("Call me" in t)
    }

    @Test fun testMessageIsSpokenInTheChosenLanguage() {
        Phone.setUp("es")
        val a = launch().get()
        engineReady()
        tap(a, "\u25B6  HEAR A TEST MESSAGE")
        val p = Languages.byId("es").prompts
        assertEquals(
            listOf("Mensaje de Nora: Hello! This is a test. The app is working.", p.askReply),
            spoken().takeLast(2)
        )
    }

    @Test fun readingSwitchesToggleAndAreKept() {
        Phone.setUp()
        val a = launch().get()
        tap(a, "Read WhatsApp: ON")
        tap(a, "Read text messages (SMS): ON")
        assertFalse(Prefs.readWhatsApp(app) || Prefs.readSms(app))
        val t = texts(launch().get())
        assertTrue("Read WhatsApp: OFF" in t && "Read text messages (SMS): OFF" in t)
    }

    @Test fun talkingSpeedCyclesAndReachesTheVoice() {
        Phone.setUp()
        val a = launch().get()
        engineReady()
        val rate = {
            val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
            ReflectionHelpers.getField<android.os.Bundle>(tts, "mParams").getInt(TextToSpeech.Engine.KEY_PARAM_RATE)
        }
        for ((name, r) in listOf("FAST" to 120, "SLOW" to 80, "NORMAL" to 100)) {
            tap(a, "Speed: ")
            assertTrue("Speed: $name \u2014 tap to change" in texts(a))
            assertEquals(r, rate())
        }
        assertEquals("Speed changed.", spoken().last())
    }

    @Test fun changeLanguageReopensStep3AndReturnsHome() {
        Phone.setUp()
        val a = launch().get()
        tap(a, "Language: English")
        assertTrue("Step 3 of 3" in texts(a))
        tap(a, "\u2714 FINISH")
        assertTrue(texts(a).any { it.startsWith("Language: English") })
    }
}
