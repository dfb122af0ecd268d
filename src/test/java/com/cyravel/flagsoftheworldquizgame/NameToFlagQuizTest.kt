/*
 * Plays each name-to-flag mode through its image buttons with real touch events and checks what it
 * saved and showed. The play helper limits the regions to Europe, reads each question and the
 * flags on the buttons, and builds the row each round should save: the asked flag, the shown
 * flags, then one mark per button. It then waits for GameOver, compares those rows with the mode's
 * table and checks GameOver's total. Another test destroys a game midway instead.
 */
package com.cyravel.flagsoftheworldquizgame

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import app.brivelin.AdsHelper
import app.brivelin.PreferenceStore
import app.brivelin.ViewIds
import com.activeandroid.Model
import com.activeandroid.query.Select
import database.OneToEight
import database.OneToFour
import database.OneToSix
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NameToFlagQuizTest {
    /**
     * The arguments are the quiz screen, its number of flag buttons, the table its rounds go to,
     * the prefname tag GameOver must receive and the total it must show.
     */
    @Test
    fun beginnerGameScoresRightAndWrongAndSavesEachRound() =
        play(NameToFlagBeginner::class.java, 4, OneToFour::class.java, Settings.keys.nameToFlagBeginner, 28)

    @Test
    fun mediumGameScoresRightAndWrongAndSavesEachRound() =
        play(NameToFlagMedium::class.java, 6, OneToSix::class.java, Settings.keys.nameToFlagMedium, 28)

    @Test
    fun expertGameScoresRightAndWrongAndSavesEachRound() =
        play(NameToFlagExpert::class.java, 8, OneToEight::class.java, Settings.keys.nameToFlagExpert, 28)

    @Test
    fun allFlagsGameScoresRightAndWrongAndSavesEachRound() =
        play(AllNameToFlag::class.java, 4, OneToFour::class.java, Settings.keys.nameToFlagAllFlags, 28)

    /** The first wrong tap ends this game; a quick second tap on a right flag scores once. */
    @Test
    fun noFaultGameEndsOnFirstWrongTapAndScoresEachRightOnce() =
        play(NoFaultNameToFlag::class.java, 4, OneToFour::class.java, Settings.keys.nameToFlagNoFault, 9, wrongAt = 3)

    /** A game closed other than by back, as on rotation, leaves no countdown to save or open game over. */
    @Test
    fun beginnerClosedMidGameStopsItsCountdown() {
        val controller = Robolectric.buildActivity(NameToFlagBeginner::class.java).setup()
        val activity = controller.get()
        // Sets the private counter by reflection, then pauses, stops and destroys the activity
        // without going back.
        NameToFlagBeginner::class.java.getDeclaredField("secondsElapsed").apply { isAccessible = true }.setInt(activity, 58)
        controller.pause().stop().destroy()
        // Twenty rounds pass four seconds of looper time and four of real time, so any timer left
        // running would fire before the checks.
        repeat(20) { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); Thread.sleep(200) }
        assertNull(shadowOf(activity).peekNextStartedActivity())
        assertEquals(0, Select().from(OneToFour::class.java).execute<Model>().size)
    }

    /**
     * Plays one Europe-only game (10 flags) through the buttons: question [wrongAt], the last one
     * unless given, first gets wrong taps (two, unless one ends the game), every question then gets
     * its right flag tapped twice quickly. Checks the saved rounds and the total GameOver shows.
     */
    private fun play(
        quiz: Class<out Activity>, count: Int, table: Class<out Model>, tag: String, total: Int, wrongAt: Int = 9
    ) {
        val app = RuntimeEnvironment.getApplication()
        listOf(PreferenceStore.regionAll, PreferenceStore.regionAfrica, PreferenceStore.regionAmerica,
            PreferenceStore.regionAsia, PreferenceStore.regionAustralia)
            .forEach { PreferenceStore.putInt(app, it, 0, Settings.keys.settingsTag) }
        // Every other region is switched off first, so the game draws only European flags.
        PreferenceStore.putInt(app, PreferenceStore.regionEurope, 1, Settings.keys.settingsTag)
        // A flag is matched to its name by position, so both lists are taken to be in the same
        // order.
        val names = AdsHelper().getFlagNames(app)
        val flags = AdsHelper().getFlagResourceIds(app)
        val activity = Robolectric.buildActivity(quiz).setup().get()
        val shadow = shadowOf(activity)
        val buttons = listOf(ViewIds.imageButton1, ViewIds.imageButton2, ViewIds.imageButton3, ViewIds.imageButton4,
            ViewIds.imageButton5, ViewIds.imageButton6, ViewIds.imageButton7, ViewIds.imageButton8)
            .take(count).map { activity.findViewById<ImageButton>(it) }
        val expected = ArrayList<List<Int>>()
        for (q in names.indices) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            val asked = names.indexOf(activity.findViewById<TextView>(ViewIds.questionText).text.toString())
            // Robolectric records the resource each drawable came from, and its place in flags is
            // the shown flag's index.
            val shown = buttons.map { flags.indexOf(shadowOf(it.drawable).createdFromResId) }
            // Marks are 1 for an untapped button, 3 for a wrong tap and 2 for the right one. For
            // shown [5, 2, 7, 0] with 7 asked at wrongAt, the expected row is [7, 5, 2, 7, 0, 3,
            // 3, 2, 1].
            val marks = MutableList(count) { 1 }
            if (q == wrongAt) for (b in shown.indices.filter { shown[it] != asked }.take(2)) {
                // A wrong tap happens only while no screen has started, so a game ended by the
                // first one gets a single 3.
                if (shadow.peekNextStartedActivity() == null) { tap(buttons[b]); marks[b] = 3 }
            }
            // This is skipped once a screen has started, so an ended game gets no right tap and
            // its row keeps only the wrong mark.
            if (shadow.peekNextStartedActivity() == null) {
                tap(buttons[shown.indexOf(asked)], twice = true)
                marks[shown.indexOf(asked)] = 2
            }
            expected.add(listOf(asked) + shown + marks)
            if (shadow.peekNextStartedActivity() != null) break
        }
        // Up to five real seconds, with the looper advanced a second per step, give the last
        // round's delayed work time to open GameOver.
        val deadline = System.currentTimeMillis() + 5000
        while (shadow.peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            Thread.sleep(50)
        }
        val next = shadow.nextStartedActivity
        assertNotNull("game over not reached", next)
        assertEquals(GameOver::class.java.name, next.component!!.className)
        assertEquals(tag, next.getStringExtra("prefname"))
        // Each row is read through its getters in the expected layout: FiName, then IndexNum1 to
        // count, then CheckIndex1 to count, in save order.
        val rows = Select().from(table).execute<Model>().map { row ->
            (listOf("FiName") + (1..count).map { "IndexNum$it" } + (1..count).map { "CheckIndex$it" })
                .map { row.javaClass.getMethod("get$it").invoke(row) as Int }
        }
        assertEquals(expected, rows)
        val gameOver = Robolectric.buildActivity(GameOver::class.java, next).setup().get()
        assertEquals("$total", gameOver.findViewById<TextView>(ViewIds.totalText).text.toString())
    }

    /** A finger tap (down and up), so a button locked with isClickable = false ignores it. */
    private fun tap(view: View, twice: Boolean = false) {
        // Down and up go through the view's touch handling, so a non-clickable view gives no
        // click. Idling runs the posted click before any second tap.
        repeat(if (twice) 2 else 1) {
            val time = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1f, 1f, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
