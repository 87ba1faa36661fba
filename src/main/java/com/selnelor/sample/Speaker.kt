/*
 * Wraps one Android TextToSpeech engine as a process-wide singleton. init creates the engine once,
 * and again after an engine that failed to start.
 * The engine's asynchronous onInit marks it ready, installs a progress listener that fires
 * per-utterance callbacks from doneListeners (also for utterances a flush or stop cuts short),
 * applies language and rate, then speaks utterances queued before readiness. speak tags each utterance with a random UUID so completion can be
 * matched to its callback, while speakFlush and stop act on the engine directly.
 */
package com.selnelor.sample

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Text-to-speech wrapper. Reads [Prefs.lang] and the speech rate via [applyLanguage].
 *
 * Utterances spoken before the engine is ready are queued in [pending]. Each call
 * gets a unique utteranceId; completion callbacks are tracked in [doneListeners].
 */
object Speaker : TextToSpeech.OnInitListener {
    private const val TAG = "SelneLorSpeaker"
    private var tts: TextToSpeech? = null
    private var ready = false
    /**
     * Filled by speak while the engine is not ready and drained oldest-first by onInit.
     */
    private val pending = ConcurrentLinkedQueue<Pair<String, String>>() // text, id

    /** id → callback, fired on UtteranceProgressListener.onDone, onError or onStop. */
    internal val doneListeners = mutableMapOf<String, () -> Unit>()

    /**
     * Whether Speaker had to fall back to US English because the configured
     * language has no TTS voice.
     */
    @Volatile var fellBackToEnglish: Boolean = false
        private set

    @Synchronized
    fun init(ctx: Context) {
        // Later calls do nothing once an engine exists, so only the first context is used.
        if (tts != null) return
        // Stored before the engine is built because onInit reads it to apply language and rate.
        appCtx = ctx.applicationContext
        tts = TextToSpeech(ctx.applicationContext, this)
    }

    private var appCtx: Context? = null

    @Synchronized
    override fun onInit(status: Int) {
        if (status != TextToSpeech.SUCCESS) {
            Log.e(TAG, "TTS init failed: $status")
            tts = null // so the next init tries again
            return
        }
        ready = true
        tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(id: String?) {}
            override fun onDone(id: String?) {
                if (id == null) return
                // remove both fetches and drops the callback under the lock, so each callback runs
                // at most once, and it runs outside the lock. An id with no registered callback
                // gives null and nothing runs.
                synchronized(doneListeners) { doneListeners.remove(id) }?.invoke()
            }
            @Deprecated("deprecated in API")
            override fun onError(id: String?) {
                if (id == null) return
                synchronized(doneListeners) { doneListeners.remove(id) }?.invoke()
            }
            override fun onError(id: String?, errorCode: Int) {
                if (id == null) return
                synchronized(doneListeners) { doneListeners.remove(id) }?.invoke()
            }
            override fun onStop(id: String?, interrupted: Boolean) {
                if (id == null) return
                synchronized(doneListeners) { doneListeners.remove(id) }?.invoke()
            }
        })
        appCtx?.let { applyLanguage(it) }
        while (true) {
            // poll returns null once the queue is empty, which ends the loop.
            val next = pending.poll() ?: break
            speakNow(next.first, next.second)
        }
    }

    /** Re-bind TTS language and speech rate from prefs. */
    @Synchronized
    fun applyLanguage(ctx: Context): Boolean {
        val t = tts ?: return false
        val lang = Prefs.lang(ctx)
        t.setSpeechRate(Prefs.rateValue(ctx))
        val res = t.setLanguage(lang.locale)
        // Only these two results count as failure. Results such as LANG_AVAILABLE or
        // LANG_COUNTRY_AVAILABLE count as success.
        val ok = res != TextToSpeech.LANG_MISSING_DATA && res != TextToSpeech.LANG_NOT_SUPPORTED
        fellBackToEnglish = !ok
        // The flag is set before this call, so it reports the outcome for the configured language,
        // not for US English.
        if (!ok) t.setLanguage(Locale.US)
        return ok
    }

    /** True if the given language has a TTS voice available. */
    fun voiceAvailable(lang: Lang): Boolean {
        val t = tts ?: return false
        val res = t.isLanguageAvailable(lang.locale)
        return res != TextToSpeech.LANG_MISSING_DATA && res != TextToSpeech.LANG_NOT_SUPPORTED
    }

    /**
     * Speak utterance; invoke [onDone] once the TTS engine reports completion
     * (or errors, or cuts it short).
     */
    @Synchronized
    fun speak(text: String, onDone: (() -> Unit)? = null) {
        val id = UUID.randomUUID().toString()
        // The callback is registered before queuing or speaking, so an early onDone still finds
        // it.
        if (onDone != null) synchronized(doneListeners) { doneListeners[id] = onDone }
        if (!ready) { pending.add(text to id); return }
        speakNow(text, id)
    }

    private fun speakNow(text: String, id: String) {
        // QUEUE_ADD appends after current speech instead of interrupting it.
        tts?.speak(text, TextToSpeech.QUEUE_ADD, null, id)
    }

    /** Flush whatever the TTS engine is currently speaking and speak the new text. */
    fun speakFlush(text: String) {
        // The fresh id has no registered callback, so completion of this utterance triggers
        // nothing.
        tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, UUID.randomUUID().toString())
    }

    /** Interrupt whatever the TTS engine is currently speaking. */
    fun stop() {
        tts?.stop()
    }
}
