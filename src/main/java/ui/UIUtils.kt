package ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import app.brivelin.AdsHelper
import app.brivelin.PreferenceStore
import com.cyravel.flagsoftheworldquizgame.Settings
import java.util.Locale

object UIUtils {
    /**
     * Applies the language saved in Settings to the app's resources, and recreates the activity
     * when asked so that it shows in that language.
     */
    @Suppress("DEPRECATION")
    fun setLocaleLang(context: Context, recreate: Boolean) {
        val language = PreferenceStore.getString(context, PreferenceStore.keyLanguage, "", Settings.keys.settingsTag)
        val locale = AdsHelper.parseLocale(language)
        Locale.setDefault(locale)
        for (resources in setOf(context.resources, context.applicationContext.resources)) {
            val config = Configuration(resources.configuration)
            config.setLocale(locale)
            resources.updateConfiguration(config, resources.displayMetrics)
        }
        if (recreate && context is Activity) context.recreate()
    }
}
