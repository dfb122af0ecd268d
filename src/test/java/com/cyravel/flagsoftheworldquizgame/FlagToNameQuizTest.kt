/*
 * Plays each flag-to-name quiz mode to the end under Robolectric, with only Europe enabled. Each
 * question's answer is found by matching button text to the name of the shown flag. After the
 * game, the test checks the GameOver intent, the score and wrong counters stored under the mode's
 * tag, and the per-question rows in the ActiveAndroid table for that mode's button count. One more
 * test destroys a game midway and checks that nothing starts or is saved afterwards.
 */
package com.cyravel.flagsoftheworldquizgame

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import app.brivelin.AdsHelper
import app.brivelin.PreferenceStore
import com.activeandroid.Model
import com.activeandroid.query.Select
import database.OneToEight
import database.OneToFour
import database.OneToSix
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FlagToNameQuizTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * All eight answer ids; play takes as many from the front as the mode has buttons.
     */
    private val buttonIds = listOf(
        R.id.button1, R.id.button2, R.id.button3, R.id.button4,
        R.id.button5, R.id.button6, R.id.button7, R.id.button8
    )

    /**
     * Runs before every test, so each game draws only from the European flags that play walks
     * through.
     */
    @Before
    fun europeOnly() {
        for (region in listOf(
            PreferenceStore.regionAll, PreferenceStore.regionAfrica, PreferenceStore.regionAmerica,
            PreferenceStore.regionAsia, PreferenceStore.regionAustralia
        )) PreferenceStore.putInt(app, region, 0, Settings.keys.settingsTag)
        // Every region is written explicitly, because AdsHelperTest shows that having all regions
        // off falls back to every region.
        PreferenceStore.putInt(app, PreferenceStore.regionEurope, 1, Settings.keys.settingsTag)
    }

    @Test
    fun beginnerPlaysToGameOverScoredAndSaved() =
        play(FlagToNameBeginner::class.java, 4, OneToFour::class.java, Settings.flagToNameBeginner)

    @Test
    fun mediumPlaysToGameOverScoredAndSaved() =
        play(FlagToNameMedium::class.java, 6, OneToSix::class.java, Settings.flagToNameMedium)

    @Test
    fun expertPlaysToGameOverScoredAndSaved() =
        play(FlagToNameExpert::class.java, 8, OneToEight::class.java, Settings.flagToNameExpert)

    /**
     * Uses four buttons and the one-to-four table like beginner, but its own tag.
     */
    @Test
    fun allFlagsPlaysToGameOverScoredAndSaved() =
        play(AllFlagToName::class.java, 4, OneToFour::class.java, Settings.flagToNameAllFlags)

    @Test
    fun noFaultEndsOnFirstWrongScoredAndSaved() =
        play(NoFaultFlagToName::class.java, 4, OneToFour::class.java, Settings.flagToNameNoFault, noFault = true)

    /** A game closed other than by back, as on rotation, leaves no timer to save or open game over. */
    @Test
    fun mediumClosedMidGameStopsItsTimer() {
        val controller = Robolectric.buildActivity(FlagToNameMedium::class.java).setup()
        val activity = controller.get()
        // Sets the private counter by reflection to 58, so the four seconds idled below (20 × 200
        // ms) would carry a still-running timer to 62.
        FlagToNameMedium::class.java.getDeclaredField("elapsedSeconds").apply { isAccessible = true }.setInt(activity, 58)
        controller.pause().stop().destroy()
        // Idling advances the looper's clock, and the sleep gives real time to work running off
        // the main thread.
        repeat(20) { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); Thread.sleep(200) }
        assertNull(shadowOf(activity).peekNextStartedActivity())
        // No rows: nothing was answered before destroy and nothing was saved after it.
        assertEquals(0, Select().from(OneToSix::class.java).execute<Model>().size)
    }

    /**
     * Plays [quiz] on the ten European flags: questions 5 and 10 (the last) get a wrong pick
     * before the right one, the rest are answered right. In no-fault mode the wrong pick of
     * question 5 ends the game. Checks the GameOver intent, the counters it reads and one saved
     * row per question.
     */
    private fun play(
        quiz: Class<out Activity>, buttons: Int, table: Class<out Model>, tag: String,
        noFault: Boolean = false
    ) {
        // The two lists share indices, as AdsHelperTest checks, so a flag index found from a
        // drawable id also indexes its country in names.
        val names = AdsHelper().getFlagNames(app)
        val flags = AdsHelper().getFlagResourceIds(app)
        val activity = Robolectric.buildActivity(quiz, Intent(app, quiz)).setup().get()
        val rounds = ArrayList<IntArray>() // flag, right button, wrong button or -1
        for (q in names.indices) {
            // Two seconds cover the fly-in; the assertion below expects every answer to be
            // clickable by then.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
            val flagView = activity.findViewById<View>(R.id.flagImage)
            // The question's flag is recovered from the resource id its background drawable was
            // created from, then mapped back to its index.
            val flag = flags.indexOf(shadowOf(flagView.background).createdFromResId)
            val shown = buttonIds.take(buttons).map { activity.findViewById<Button>(it) }
            val right = shown.indexOfFirst { it.text == names[flag] }
            assertTrue("$q: flag shown among the answers", right >= 0)
            assertTrue("$q: answers unlocked after the fly-in", shown.all { it.isClickable })
            // q % 5 == 4 picks questions 5 and 10 (q = 4 and 9). The wrong pick is the next
            // button, wrapping around: with 4 buttons and right = 3, wrong = 0.
            val wrong = if (q % 5 == 4) (right + 1) % buttons else -1
            rounds.add(intArrayOf(flag, right, wrong))
            if (wrong >= 0) shown[wrong].performClick()
            // In no-fault mode the wrong click ends the game, so the right button is never clicked
            // and the loop stops after this round is recorded.
            if (wrong >= 0 && noFault) break
            shown[right].performClick()
        }
        // Game over may start after a delay, so the looper is idled for up to five seconds until
        // an activity has started and the quiz is finishing.
        val deadline = System.currentTimeMillis() + 5000
        while (shadowOf(activity).peekNextStartedActivity() == null || !activity.isFinishing) {
            assertTrue("$tag reaches game over", System.currentTimeMillis() < deadline)
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        val gameOver = shadowOf(activity).nextStartedActivity
        assertEquals(GameOver::class.java.name, gameOver.component?.className)
        assertEquals(tag, gameOver.getStringExtra("prefname"))
        // Normal play gives 2 wrongs (questions 5 and 10) and 10 rights. In no-fault mode the
        // wrong counter is expected at 0 and rights are one fewer than rounds, so 5 rounds give 4.
        val wrongs = if (noFault) 0 else rounds.count { it[2] >= 0 }
        val rights = rounds.size - (if (noFault) 1 else 0)
        assertEquals(rights, PreferenceStore.getInt(app, PreferenceStore.keyRuntimeScore, 0, tag))
        assertEquals(wrongs, PreferenceStore.getInt(app, PreferenceStore.keyWrongCount, 0, tag))

        val rows = Select().from(table).execute<Model>()
        // One row per round played, in play order, since rows[i] is compared with rounds[i].
        assertEquals(rounds.size, rows.size)
        rounds.forEachIndexed { i, (flag, right, wrong) ->
            val row = rows[i]
            fun column(name: String) = row.javaClass.getDeclaredField(name).apply { isAccessible = true }.getInt(row)
            assertEquals(flag, column("fiName"))
            // indexNumK holds the flag on button K, so the right button's column equals the
            // question's flag.
            assertEquals(flag, column("indexNum${right + 1}"))
            val marks = (0 until buttons).map { column("checkIndex${it + 1}") }
            val expected = (0 until buttons).map {
                // Expected marks are 3 on the wrong pick, 2 on the right answer and 1 on the
                // others. In no-fault mode the right answer of the last round was never clicked
                // and stays 1. With four buttons, right = 1 and wrong = 2, the marks are [1, 2, 3,
                // 1].
                when (it) { wrong -> 3; right -> if (noFault && wrong >= 0) 1 else 2; else -> 1 }
            }
            assertEquals("round $i of $tag", expected, marks)
        }
    }
}
