/*
 * Builds every screen in code as a column of labels and big buttons inside a scroll view,
 * replacing them by clearing the root layout each time a screen is shown. route() shows the first
 * unfinished requirement: notification listener access, then runtime permissions, then the
 * language choice, or the home screen once all are done. The screen field is the shared state:
 * onResume, the repeating step 3 redraw and startReplyFlow read it to decide what to show next, so
 * each show method sets it first. A reply runs from startReplyFlow to the system speech
 * recognizer, then through onActivityResult, which stores the text, to showConfirm, which hands it
 * to ReplySender. Every prompt comes from Prefs.lang and is passed to Speaker.
 */
package com.selnelor.sample

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.text.DateFormat
import java.util.Date

/**
 * One screen that routes between the setup steps, the home screen and the
 * reply confirmation. Setup steps are also spoken aloud. Huge text, big
 * one-tap buttons, high contrast.
 */
class MainActivity : Activity() {

    companion object {
        // Extra that asks this activity to start the reply flow.
        const val EXTRA_REPLY_MODE = "reply_mode"

        /**
         * Checked in onActivityResult so only results from the recognizer launched by
         * startReplyFlow are handled.
         */
        private const val REQ_SPEECH = 100
        /**
         * Matched in onRequestPermissionsResult to tell the step 2 request apart from any other.
         */
        private const val REQ_PERMS = 200

        // Dark navy + gold palette.
        private val NAVY = Color.rgb(11, 37, 69)
        private val GOLD = Color.rgb(232, 179, 60)
        private val GREEN = Color.rgb(30, 130, 60)
        private val RED = Color.rgb(170, 40, 40)
        private val CARD = Color.rgb(21, 58, 99)
    }

    /**
     * Parent of every view on the current screen; it is assigned in onCreate before route(), and
     * every show method draws into it.
     */
    private lateinit var root: LinearLayout
    /**
     * One of boot, setup1, setup2, setup3, home or confirm; boot lasts only until route() picks
     * the first real screen.
     */
    private var screen = "boot"
    /**
     * Last recognized reply, set in onActivityResult and read by showConfirm and its send button.
     */
    private var dictatedText = ""
    // Steps we have already spoken this session, so each is spoken only once.
    private val spokenSteps = mutableSetOf<String>()
    /**
     * Runs the delayed reply start and the step 3 redraws on the main thread, where views may be
     * touched.
     */
    private val handler = Handler(Looper.getMainLooper())
    // The one step 3 redraw; showSetup3 drops any pending copy before posting it again.
    private val redrawSetup3 = Runnable { if (screen == "setup3") showSetup3() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialised before any screen is drawn because the setup steps speak while they draw.
        Speaker.init(this)
        val scroll = ScrollView(this)
        scroll.setBackgroundColor(NAVY)
        root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(24), dp(24), dp(24), dp(24))
        }
        scroll.addView(root)
        setContentView(scroll)
        route()
        // Also handle the case where this is the first launch via the reply intent.
        handleReplyIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleReplyIntent(intent)
    }

    private fun handleReplyIntent(intent: Intent?) {
        // A null intent or a missing extra gives false, so an ordinary launch does nothing here.
        if (intent?.getBooleanExtra(EXTRA_REPLY_MODE, false) == true) {
            intent.removeExtra(EXTRA_REPLY_MODE) // consume it so it runs once
            // Brief delay before starting the reply flow.
            handler.postDelayed({ startReplyFlow() }, 600)
        }
    }

    // Re-check readiness whenever we come back from a settings screen.
    override fun onResume() {
        super.onResume()
        // Only these three screens react: step 3 keeps redrawing itself, and confirm is left alone
        // so the dictated text survives a trip away. Step 1 moves to step 2 even when permissions
        // are already granted; the next resume then moves on to step 3.
        when (screen) {
            "setup1" -> if (isListenerEnabled()) showSetup2()
            "setup2" -> if (allPermsGranted()) showSetup3()
            "home" -> showHome()
        }
    }

    override fun onDestroy() {
        handler.removeCallbacks(redrawSetup3)
        super.onDestroy()
    }

    private fun route() {
        // Checks run in setup order, so the first missing requirement wins: with listener access
        // off, step 1 shows even if permissions and language are already set.
        when {
            !isListenerEnabled() -> showSetup1()
            !allPermsGranted() -> showSetup2()
            !Prefs.setupDone(this) -> showSetup3()
            else -> showHome()
        }
    }

    // ---------------- UI kit (big + spoken) ----------------

    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    private fun clear() = root.removeAllViews()

    /**
     * Appends a TextView to root and returns it; the size is in sp, as the textSize setter
     * expects.
     */
    private fun label(text: String, sizeSp: Float = 24f, bold: Boolean = false, color: Int = Color.WHITE): TextView {
        val tv = TextView(this).apply {
            this.text = text
            textSize = sizeSp
            setTextColor(color)
            if (bold) setTypeface(typeface, android.graphics.Typeface.BOLD)
            setPadding(0, dp(8), 0, dp(8))
        }
        root.addView(tv)
        return tv
    }

    /**
     * Full-width button at least 96 dp tall with 10 dp margins above and below; views go on screen
     * in the order these calls are made.
     */
    private fun bigButton(text: String, bg: Int, onClick: () -> Unit): Button {
        val b = Button(this).apply {
            this.text = text
            textSize = 26f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            setTextColor(Color.WHITE)
            setBackgroundColor(bg)
            minHeight = dp(96)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { setMargins(0, dp(10), 0, dp(10)) }
            setOnClickListener { onClick() }
        }
        root.addView(b)
        return b
    }

    private fun speakStepOnce(key: String, text: String) {
        // add returns false for a key already in the set, so each step is spoken only the first
        // time it is drawn, even though step 3 redraws itself every 1.5 s.
        if (spokenSteps.add(key)) Speaker.speak(text)
    }

    // ---------------- permission checks ----------------

    private fun isListenerEnabled(): Boolean {
        val flat = Settings.Secure.getString(contentResolver, "enabled_notification_listeners")
        // The setting is a colon-separated list of enabled listeners; access counts as on when any
        // entry contains this app's package name, and a missing setting means off.
        return flat != null && flat.split(":").any { it.contains(packageName) }
    }

    private fun neededPerms(): Array<String> {
        val list = mutableListOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS
        )
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older phones are not
        // asked for it.
        if (Build.VERSION.SDK_INT >= 33) list.add(Manifest.permission.POST_NOTIFICATIONS)
        return list.toTypedArray()
    }

    /**
     * A single denied permission is enough to keep the user on step 2.
     */
    private fun allPermsGranted(): Boolean =
        neededPerms().all { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    // ---------------- SETUP STEP 1: notification access ----------------

    private fun showSetup1() {
        screen = "setup1"
        clear()
        label("Hear and Reply", 34f, true, GOLD)
        label("Step 1 of 3", 22f, color = GOLD)
        label("Let this app hear your messages.\n\nTap the gold button. On the next screen, find \u201cHear and Reply\u201d and turn it ON. Then come back here.")
        bigButton("OPEN SETTINGS", GOLD) {
            Speaker.speak("Tap Hear and Reply, and turn it on.")
            // Coming back from this settings screen triggers onResume, which moves on to step 2
            // once access is on.
            startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
        }
        speakStepOnce(
            "s1",
            "Welcome. Step 1 of 3. Tap the gold button. On the next screen, find Hear and Reply, and turn it on. Then come back here."
        )
    }

    // ---------------- SETUP STEP 2: other permissions ----------------

    private fun showSetup2() {
        screen = "setup2"
        clear()
        label("Step 2 of 3", 22f, color = GOLD)
        label("The phone will ask for the microphone and for text messages. Tap ALLOW each time.")
        bigButton("ALLOW", GOLD) {
            requestPermissions(neededPerms(), REQ_PERMS)
        }
        speakStepOnce(
            "s2",
            "Step 2 of 3. Tap the gold button, and tap Allow each time the phone asks."
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Re-checks every permission instead of reading grantResults, so a partial grant leaves
        // step 2 showing and ALLOW can be tapped again.
        if (requestCode == REQ_PERMS && allPermsGranted()) showSetup3()
    }

    // ---------------- SETUP STEP 3: language ----------------

    private fun showSetup3() {
        screen = "setup3"
        clear()
        label("Step 3 of 3", 22f, color = GOLD)
        label("Pick your language. Tap one to hear it.")
        val current = Prefs.langId(this)
        for (l in Languages.ALL) {
            val mark = if (l.id == current) "\u2714 " else ""
            // Languages without a voice are still listed and can be picked, only with a note added
            // to the label.
            val note = if (!Speaker.voiceAvailable(l)) "  (no voice on this phone)" else ""
            bigButton("$mark${l.name}$note", CARD) {
                Prefs.setLangId(this, l.id)
                // When applyLanguage returns false, the missingVoice prompt of the chosen language
                // is spoken in place of its sample line.
                if (Speaker.applyLanguage(this)) {
                    Speaker.speakFlush(l.spokenWelcome)
                } else {
                    Speaker.speakFlush(Prefs.lang(this).prompts.missingVoice)
                }
                handler.postDelayed(redrawSetup3, 900) // redraw so the check moves
            }
        }
        bigButton("\u2714 FINISH", GREEN) {
            // Stored before showHome so that route() goes straight home on later launches.
            Prefs.setSetupDone(this, true)
            Speaker.applyLanguage(this)
            Speaker.speak(Prefs.lang(this).prompts.ready)
            showHome()
        }
        // Keep redrawing this step while it is shown.
        handler.removeCallbacks(redrawSetup3)
        handler.postDelayed(redrawSetup3, 1500)
        // Each run of showSetup3 schedules the next, so the list is rebuilt about every 1.5 s
        // until screen changes or the activity is destroyed; the key here keeps the spoken intro
        // from repeating on each rebuild.
        speakStepOnce(
            "s3",
            "Step 3 of 3. Pick your language. Tap one to hear it. Then tap the green Finish button."
        )
    }

    // ---------------- HOME: last message + settings ----------------

    private fun showHome() {
        screen = "home"
        clear()
        val l = Prefs.lang(this)
        label("Hear and Reply", 30f, true, GOLD)

        // showHome runs again on every resume, so this warning disappears once access is turned on
        // in settings.
        if (!isListenerEnabled()) {
            label("\u26a0 I cannot hear messages yet. Notification access is OFF.", 22f, color = GOLD)
            bigButton("FIX IT \u2014 OPEN SETTINGS", GOLD) {
                startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
            }
        } else {
            label("I am listening. When a message comes, I will read it out loud.", 22f)
        }

        if (LastMessage.hasMessage()) {
            // whenMs is read as epoch milliseconds and shown as a short time in the device's
            // default locale.
            val time = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(LastMessage.whenMs))
            label("Last message \u2014 from ${LastMessage.senderName} ($time):", 20f, color = GOLD)
            label(LastMessage.text, 24f)
            bigButton("\uD83C\uDFA4  REPLY", GREEN) { startReplyFlow() }
        } else {
            label("No messages yet.", 22f)
            // With no message the button is drawn in the card colour and only speaks a prompt.
            bigButton("\uD83C\uDFA4  REPLY", CARD) { Speaker.speak(l.prompts.noLastChat) }
        }

        bigButton("\u25B6  HEAR A TEST MESSAGE", CARD) {
            val hi = "Hello! This is a test. The app is working."
            // newMessage is a format string filled with a sample sender name; the test text
            // follows with no separator added.
            Speaker.speak(String.format(l.prompts.newMessage, "Nora") + hi)
            Speaker.speak(l.prompts.askReply)
        }

        label("Settings", 24f, true, GOLD)

        bigButton("Read WhatsApp: ${if (Prefs.readWhatsApp(this)) "ON" else "OFF"}", CARD) {
            // Flips the stored flag, then redraws so the label shows the new state.
            Prefs.setReadWhatsApp(this, !Prefs.readWhatsApp(this)); showHome()
        }
        bigButton("Read text messages (SMS): ${if (Prefs.readSms(this)) "ON" else "OFF"}", CARD) {
            Prefs.setReadSms(this, !Prefs.readSms(this)); showHome()
        }

        // Speaking speed.
        label("Talking speed:", 20f)
        val names = listOf("SLOW", "NORMAL", "FAST")
        val idx = Prefs.rateIndex(this)
        bigButton("Speed: ${names[idx]} \u2014 tap to change", CARD) {
            // Cycles through the three speeds: for example FAST at index 2 gives (2 + 1) % 3 = 0,
            // SLOW. idx is the value read when the screen was drawn, which stays current because
            // every tap redraws.
            val next = (idx + 1) % names.size
            Prefs.setRateIndex(this, next)
            // Called after storing the new index, the same way it is called after a language
            // change.
            Speaker.applyLanguage(this)
            Speaker.speak("Speed changed.")
            showHome()
        }

        // Reopens step 3 without clearing setupDone; its FINISH button leads back here.
        bigButton("Language: ${l.name} \u2014 tap to change", CARD) { showSetup3() }
    }

    // ---------------- READ + REPLY flow ----------------

    private fun startReplyFlow() {
        val l = Prefs.lang(this)
        // With nothing to reply to, speak the prompt and go home unless already there.
        if (!LastMessage.hasMessage()) {
            Speaker.speak(l.prompts.noLastChat)
            if (screen != "home") showHome()
            return
        }
        // Without a recognizer, only the prompt is spoken and the current screen stays.
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            Speaker.speak(l.prompts.didNotHear)
            return
        }
        Speaker.speak(l.prompts.listenNow)
        val i = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            // The recognizer is asked for the chosen language as a BCP 47 tag taken from its
            // locale.
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, l.locale.toLanguageTag())
            putExtra(RecognizerIntent.EXTRA_PROMPT, l.prompts.listenNow)
        }
        // startActivityForResult throws when no activity handles the intent; that case is caught
        // and reported with the same prompt.
        try {
            @Suppress("DEPRECATION")
            startActivityForResult(i, REQ_SPEECH)
        } catch (e: Exception) {
            Speaker.speak(l.prompts.didNotHear)
        }
    }

    @Deprecated("deprecated in API")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQ_SPEECH) return
        val l = Prefs.lang(this)
        // Takes the first candidate, trimmed; null data, a missing list or an empty list all give
        // an empty string.
        val text = data
            ?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            ?.firstOrNull()?.trim().orEmpty()

        // Cancelling or an empty result speaks didNotHear and returns home, so confirm only ever
        // shows non-empty text.
        if (resultCode == RESULT_OK && text.isNotEmpty()) {
            dictatedText = text
            showConfirm()
        } else {
            Speaker.speak(l.prompts.didNotHear)
            showHome()
        }
    }

    /**
     * Not matched in onResume, so leaving and returning keeps this screen and its text.
     */
    private fun showConfirm() {
        screen = "confirm"
        clear()
        val l = Prefs.lang(this)
        label("You said:", 24f, color = GOLD)
        label(dictatedText, 30f, true)
        label("Send it to ${LastMessage.senderName}?", 24f)
        bigButton("\u2714  YES \u2014 SEND", GREEN) {
            // Each of the four results has its own prompt; only OpenedChatInstead keeps the
            // current screen.
            val r = ReplySender.send(this, dictatedText)
            val p = Prefs.lang(this).prompts
            when (r) {
                ReplySender.Result.Sent -> Speaker.speak(p.sentOk)
                ReplySender.Result.OpenedChatInstead -> Speaker.speak(p.openedChat)
                ReplySender.Result.NothingToReplyTo -> Speaker.speak(p.noLastChat)
                ReplySender.Result.Failed -> Speaker.speak(p.sentFail)
            }
            // When the chat app was opened instead, leave the alert and this screen as they are.
            if (r != ReplySender.Result.OpenedChatInstead) {
                ReplyNotifier.cancel(this)
                showHome()
            }
        }
        // Runs the whole reply flow again: it re-checks the last message and relaunches the
        // recognizer, and dictatedText changes only on a new successful result.
        bigButton("\u2716  NO \u2014 TALK AGAIN", RED) { startReplyFlow() }
        // Spoken after the buttons are drawn, with confirm used as a format string around the
        // dictated text.
        Speaker.speak(String.format(l.prompts.confirm, dictatedText))
    }
}
