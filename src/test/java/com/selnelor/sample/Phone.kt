package com.selnelor.sample

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Queue

/** What the tests do in the phone's place: settings, permissions, the speech engine, the screen. */
object Phone {
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    /** Speaker and LastMessage live as long as the process; each test starts them empty. */
    fun freshProcess() {
        for ((name, value) in listOf("tts" to null, "appCtx" to null, "ready" to false)) {
            Speaker::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        (Speaker::class.java.getDeclaredField("pending").apply { isAccessible = true }.get(null) as Queue<*>).clear()
        Speaker.doneListeners.clear()
        LastMessage.kind = null
        LastMessage.whenMs = 0
        LastMessage.clearReplyAction()
        LastMessage.openChatIntent = null
    }

    fun accessOn(on: Boolean = true) = Settings.Secure.putString(
        app.contentResolver, "enabled_notification_listeners",
        if (on) "com.selnelor.sample/com.selnelor.sample.MessageListenerService" else null
    )

    val perms = arrayOf(
        Manifest.permission.RECORD_AUDIO, Manifest.permission.RECEIVE_SMS,
        Manifest.permission.SEND_SMS, Manifest.permission.POST_NOTIFICATIONS
    )

    fun grantAll() = shadowOf(app).grantPermissions(*perms)

    /** Setup done, access on, all granted: the state of an everyday launch. */
    fun setUp(langId: String = "en") {
        accessOn(); grantAll()
        Prefs.setSetupDone(app, true)
        Prefs.setLangId(app, langId)
    }

    /** Starts MainActivity as the launcher does, or with the given intent. */
    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent.setClass(app, MainActivity::class.java)).setup()

    /** Plays the phone's speech engine reporting ready. */
    fun engineReady() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        ShadowLooper.idleMainLooper()
    }

    /** Everything spoken so far, after the engine has finished the queued lines. */
    fun spoken(): List<String> {
        ShadowLooper.idleMainLooper()
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList
    }

    fun texts(a: Activity): List<String> = textViews(a.window.decorView).map { it.text.toString() }

    fun tap(a: Activity, prefix: String) {
        textViews(a.window.decorView).first { it.text.startsWith(prefix) }.performClick()
    }

    private fun textViews(v: View): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { textViews(v.getChildAt(it)) }
        else -> emptyList()
    }
}
