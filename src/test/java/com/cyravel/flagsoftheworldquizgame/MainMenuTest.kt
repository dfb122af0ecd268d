/*
 * Starts MainActivity from an ACTION_MAIN intent and idles three seconds so the intro hands over
 * to the menu. It then finds menu buttons by their visible text and checks where each leads: the
 * level panels and Back, the list and settings screens, the store link, and the about fragment's
 * buttons. Lookups search only shown views, so a button under a hidden panel counts as absent.
 */
package com.cyravel.flagsoftheworldquizgame

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.brivelin.AboutFragment
import app.brivelin.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    /**
     * The six labels expected on the menu once the intro is gone.
     */
    private val menuTexts = listOf(
        R.string.flag_to_name, R.string.name_to_flag, R.string.list_of_flags,
        R.string.settings, R.string.more_apps, R.string.about
    )

    /**
     * Three seconds of looper time; every start and click waits this long so delayed work the
     * screens post runs before the next check.
     */
    private fun idle() = ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)

    private fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
            .also { idle() }

    /** The shown button with this text, or null. */
    private fun button(view: View, text: String): Button? {
        // A hidden view ends the search of its subtree, and the first match in depth-first order
        // wins.
        if (!view.isShown) return null
        if (view is Button && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) button(view.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun click(activity: Activity, text: Int) {
        // The !! fails the test with a NullPointerException when no shown button has that text.
        button(activity.window.decorView, activity.getString(text))!!.performClick()
        idle()
    }

    /**
     * The ?. with == true gives false both when the view is missing and when it is hidden.
     */
    private fun shownLevels(activity: Activity) = activity.findViewById<View>(R.id.btnBeginner)?.isShown == true

    @Test
    fun startMovesIntroToMenuAndHidesBanner() {
        val activity = start()
        for (text in menuTexts) assertNotNull(activity.getString(text), button(activity.window.decorView, activity.getString(text)))
        // The banner is expected hidden once the menu shows.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.adView).visibility)
    }

    @Test
    fun menuButtonsOpenLevelsScreensAndStoreAndBackLeaves() {
        val activity = start()
        val shadow = shadowOf(activity)
        for (mode in listOf(R.string.flag_to_name, R.string.name_to_flag)) {
            click(activity, mode)
            assertTrue(shownLevels(activity))
            // Back with a level panel open is expected to close the panel rather than leave, so
            // About is reachable again.
            activity.onBackPressed()
            idle()
            assertFalse(shownLevels(activity))
            assertNotNull(button(activity.window.decorView, activity.getString(R.string.about)))
        }
        click(activity, R.string.list_of_flags)
        // nextStartedActivity removes the intent it returns, so each check sees only the intent
        // from the click just before it.
        assertEquals(ListOfFlags::class.java.name, shadow.nextStartedActivity.component!!.className)
        click(activity, R.string.settings)
        assertEquals(Settings::class.java.name, shadow.nextStartedActivity.component!!.className)
        click(activity, R.string.more_apps)
        shadow.nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(activity.getString(R.string.play_store_dev_link), it.dataString)
        }
        assertFalse(activity.isFinishing)
        // Back from the plain menu finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aboutPanelSharesRatesShowsErrorOpensDevAppsAndCloses() {
        val activity = start()
        val shadow = shadowOf(activity)
        click(activity, R.string.about)
        // About attaches AboutFragment in infoFragmentContainer instead of starting a new
        // activity.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.infoFragmentContainer)
        assertTrue(fragment is AboutFragment)
        val panel = fragment!!.requireView()
        assertEquals(activity.getString(R.string.app_name), panel.findViewById<TextView>(R.id.appNameText).text.toString())
        assertTrue(panel.findViewById<TextView>(R.id.versionText).text.startsWith("v"))

        panel.findViewById<View>(R.id.shareButton).performClick()
        shadow.nextStartedActivity.let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            // getParcelableExtra(String) is deprecated from API 33, hence the suppression.
            @Suppress("DEPRECATION") val send = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals(
                activity.getString(R.string.app_name) + " " + activity.getString(R.string.play_store_prefix_link) + activity.packageName,
                send.getStringExtra(Intent.EXTRA_TEXT)
            )
        }

        // A fresh test starts with the rate flag under userRate at 0; Rate sets it to 1, the same
        // flag GameOverTest's rate prompt reads.
        assertEquals(0, PreferenceStore.getInt(activity, PreferenceStore.keyRate, 0, "userRate"))
        panel.findViewById<View>(R.id.rateButton).performClick()
        shadow.nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(activity.getString(R.string.play_store_prefix_link) + activity.packageName, it.dataString)
        }
        assertEquals(1, PreferenceStore.getInt(activity, PreferenceStore.keyRate, 0, "userRate"))

        panel.findViewById<View>(R.id.privacyButton).performClick()
        // Under test, Privacy starts no activity and shows the error message as a toast.
        assertNull(shadow.nextStartedActivity)
        assertEquals(activity.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast())

        panel.findViewById<View>(R.id.devAppsButton).performClick()
        shadow.nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(activity.getString(R.string.play_store_dev_link), it.dataString)
        }

        panel.findViewById<View>(R.id.menuButton).performClick()
        idle()
        // The menu button removes the fragment, and the menu's About button is shown again.
        assertFalse(fragment.isAdded)
        assertNotNull(button(activity.window.decorView, activity.getString(R.string.about)))
    }
}
