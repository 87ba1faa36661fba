package com.selnelor.sample

import java.util.Locale

/** A supported language with its locale, a sample line and its spoken prompts. */
data class Lang(
    val id: String,
    val name: String,
    val locale: Locale,
    val spokenWelcome: String,
    val prompts: Prompts,
)
