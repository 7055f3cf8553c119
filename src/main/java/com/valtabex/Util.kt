/*
 * Maps a language code to a Locale and applies it to the context's resources, falling back to Thai
 * for any unrecognised code.
 */
package com.valtabex

import android.content.Context

import java.util.Locale

fun setLanguage(language: String, context: Context) {
    val locale = when (language) {
        "en" -> Locale("en", Locale.ENGLISH.country)
        "lo" -> Locale("lo", "")
        "zh-Hant" -> Locale("zh", Locale.TAIWAN.country)
        "ja" -> Locale("ja", Locale.JAPAN.country)
        else -> Locale("th", "")
    }

    val resources = context.resources
    val configuration = resources.configuration
    configuration.setLocale(locale)
    // Writes the changed configuration back so resources later loaded from this context use the
    // new locale.
    resources.updateConfiguration(configuration, resources.displayMetrics)
}
