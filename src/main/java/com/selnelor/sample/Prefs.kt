/*
 * Reads and writes the app settings in one private SharedPreferences file. Each getter supplies
 * its own default, and each setter saves with apply. Language, the WhatsApp and SMS switches, the
 * speech rate index and the setup flag are separate keys. rateValue and lang derive their values
 * from the stored ones.
 */
package com.selnelor.sample

import android.content.Context
import android.content.SharedPreferences

object Prefs {
    private const val FILE = "hear_reply_prefs"
    private const val KEY_LANG = "lang_id"
    private const val KEY_READ_WHATSAPP = "read_whatsapp"
    private const val KEY_READ_SMS = "read_sms"
    private const val KEY_RATE = "speech_rate"   // 0 slow, 1 medium, 2 fast
    private const val KEY_SETUP_DONE = "setup_done"

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    // Language id defaults to English.
    fun langId(ctx: Context): String =
        prefs(ctx).getString(KEY_LANG, "en") ?: "en"

    fun setLangId(ctx: Context, id: String) =
        prefs(ctx).edit().putString(KEY_LANG, id).apply()

    /**
     * Turns the stored id into a Lang through Languages.byId.
     */
    fun lang(ctx: Context): Lang = Languages.byId(langId(ctx))

    /**
     * Both reading switches default to on, so before any setting is saved, WhatsApp and SMS are
     * both read.
     */
    fun readWhatsApp(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_READ_WHATSAPP, true)
    fun setReadWhatsApp(ctx: Context, v: Boolean) = prefs(ctx).edit().putBoolean(KEY_READ_WHATSAPP, v).apply()

    fun readSms(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_READ_SMS, true)
    fun setReadSms(ctx: Context, v: Boolean) = prefs(ctx).edit().putBoolean(KEY_READ_SMS, v).apply()

    fun rateIndex(ctx: Context): Int = prefs(ctx).getInt(KEY_RATE, 1)
    fun setRateIndex(ctx: Context, v: Int) = prefs(ctx).edit().putInt(KEY_RATE, v).apply()
    /**
     * Maps the stored index to a multiplier: 0 gives 0.8 and 2 gives 1.2. A stored 1, or any other
     * number, gives 1.0, so an out-of-range value falls back to normal speed.
     */
    fun rateValue(ctx: Context): Float = when (rateIndex(ctx)) {
        0 -> 0.8f
        2 -> 1.2f
        else -> 1.0f
    }

    fun setupDone(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_SETUP_DONE, false)
    fun setSetupDone(ctx: Context, v: Boolean) = prefs(ctx).edit().putBoolean(KEY_SETUP_DONE, v).apply()
}
