/*
 * Drives the Settings screen and the main menu under Robolectric, checking what PreferenceStore
 * holds under the settings tag and what the screens show. Small helpers read stored ints with -1
 * for a missing key, advance the main looper, list the six region boxes and collect the text of
 * every shown view. One test follows the menu into Settings and covers regions, sound and clearing
 * scores. Another switches the language to German and checks it survives a new activity, the main
 * menu and the application's own start. A third checks the rule for the last region and the All
 * box.
 */
package com.cyravel.flagsoftheworldquizgame

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.brivelin.PreferenceStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The Settings screen: regions, sound, clearing scores and the language, as the game starts it. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val defaultLocale = Locale.getDefault()

    @After
    fun resetLocale() = Locale.setDefault(defaultLocale)

    private val regionKeys = listOf(PreferenceStore.regionAll, PreferenceStore.regionAfrica, PreferenceStore.regionAmerica,
        PreferenceStore.regionAsia, PreferenceStore.regionAustralia, PreferenceStore.regionEurope)

    private fun stored(key: String, tag: String = Settings.settingsTag) = PreferenceStore.getInt(app, key, -1, tag)

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    private fun startSettings(intent: Intent = Intent(app, Settings::class.java)) =
        Robolectric.buildActivity(Settings::class.java, intent).setup().get()

    /** All, Africa, America, Asia, Australia, Europe as shown. */
    private fun boxes(a: Activity) = listOf(R.id.cb_all, R.id.cb_africa, R.id.cb_america, R.id.cb_asia, R.id.cb_australia,
        R.id.cb_europe).map { a.findViewById<CheckBox>(it).isChecked }

    /**
     * Hidden views and everything under them are skipped, so only text a user could see is
     * collected; buttons count as TextViews.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Three seconds of looper time let the work the menu posts on start run before the menu is
     * used.
     */
    private fun startMainMenu(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle(3000) }

    @Test
    fun settingsSavesRegionsAndSoundAndClearsAllScores() {
        // First start of the game, then its Settings button.
        val main = startMainMenu()
        val buttons = ArrayList<View>()
        main.window.decorView.findViewsWithText(buttons, main.getString(R.string.settings), View.FIND_VIEWS_WITH_TEXT)
        // single() also checks that exactly one view carries the Settings text.
        buttons.single().performClick()
        idle(200)
        // Settings is built from the intent the menu started, as the game would open it.
        val settings = startSettings(shadowOf(main).nextStartedActivity)
        assertEquals(List(6) { true }, boxes(settings))
        val sound = settings.findViewById<SwitchCompat>(R.id.switchSound)
        assertTrue(sound.isChecked)

        settings.findViewById<CheckBox>(R.id.cb_africa).performClick()
        // Tapping the Asia label toggles its box as the box itself would. Unchecking one region
        // also unchecks All, and each change is stored at once.
        settings.findViewById<TextView>(R.id.textAsia).performClick()
        assertEquals(listOf(false, false, true, false, true, true), boxes(settings))
        assertEquals(listOf(0, 0, 0), listOf(regionKeys[0], regionKeys[1], regionKeys[3]).map { stored(it) })
        sound.performClick()
        assertEquals(0, stored(PreferenceStore.keySound))

        // A fresh Settings instance shows only what was stored.
        val again = startSettings()
        assertEquals(listOf(false, false, true, false, true, true), boxes(again))
        assertFalse(again.findViewById<SwitchCompat>(R.id.switchSound).isChecked)
        again.findViewById<SwitchCompat>(R.id.switchSound).performClick()
        assertEquals(1, stored(PreferenceStore.keySound))

        val scoreKeys = listOf(PreferenceStore.keyRuntimeScore, PreferenceStore.keyHighScore, PreferenceStore.keyWrongCount,
            PreferenceStore.keyRuntimeScoreCopy)
        val modes = listOf(Settings.nameToFlagBeginner, Settings.flagToNameAllFlags)
        for (mode in modes) for (key in scoreKeys) PreferenceStore.putInt(app, key, 7, mode)
        again.findViewById<View>(R.id.btn_clear_all_score).performClick()
        // Right after the tap the scores are still there. They are cleared only once the looper
        // runs, here within 100 ms, for both modes and all four keys.
        assertEquals(7, stored(PreferenceStore.keyHighScore, Settings.flagToNameAllFlags))
        idle(100)
        assertEquals(List(8) { 0 }, modes.flatMap { mode -> scoreKeys.map { stored(it, mode) } })
    }

    @Test
    fun choosingGermanIsStoredShownAndKeptOnNextStart() {
        val controller = Robolectric.buildActivity(Settings::class.java).setup()
        idle(100)
        val first = controller.get()
        val spinner = first.findViewById<CustomSpinner>(R.id.spinnerLanguage)
        val now = SystemClock.uptimeMillis()
        // A touch-down reaches the spinner before the selection changes, so the change follows a
        // touch as a user's pick would.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        spinner.setSelection(1)
        idle(100)
        assertEquals("de", PreferenceStore.getString(app, PreferenceStore.keyLanguage, "", Settings.settingsTag))
        val settings = controller.get()
        // The screen is a new instance showing German text, so choosing a language recreates it.
        assertTrue(settings !== first && texts(settings.window.decorView).containsAll(listOf("Sprache", "Afrika")))

        // Back starts the main menu, which must show German too.
        settings.onBackPressed()
        val main = startMainMenu(shadowOf(settings).nextStartedActivity)
        assertTrue(texts(main.window.decorView).containsAll(listOf("Errate das Land", "Einstellungen")))

        // English again, as a new process starts, then the app's own start path.
        Locale.setDefault(Locale.ENGLISH)
        val config = Configuration(app.resources.configuration).apply { setLocale(Locale.ENGLISH) }
        app.resources.updateConfiguration(config, app.resources.displayMetrics)
        assertEquals("Settings", app.getString(R.string.settings))
        // Running the application's onCreate applies the stored language again, both to the
        // resources and to the default locale.
        app.onCreate()
        assertEquals("Einstellungen", app.getString(R.string.settings))
        assertEquals("de", Locale.getDefault().language)
    }

    @Test
    fun oneRegionStaysCheckedAndAllChecksEveryRegion() {
        val settings = startSettings()
        for (id in listOf(R.id.textAfrica, R.id.textAmerica, R.id.textAsia, R.id.textAustralia, R.id.textEurope))
            settings.findViewById<View>(id).performClick()
        // Unchecking the regions one by one leaves Europe checked, because the last checked region
        // cannot be turned off; the store agrees.
        assertEquals(listOf(false, false, false, false, false, true), boxes(settings))
        assertEquals(listOf(0, 0, 0, 0, 0, 1), regionKeys.map { stored(it) })

        // Checking All checks and stores every region, All included.
        settings.findViewById<CheckBox>(R.id.cb_all).performClick()
        assertEquals(List(6) { true }, boxes(settings))
        assertEquals(List(6) { 1 }, regionKeys.map { stored(it) })
    }
}
