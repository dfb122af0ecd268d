/*
 * Drives GameOver under Robolectric. Each test seeds the runtime score and wrong count under a
 * mode's tag, starts the screen with that tag in the prefname extra, and checks what it shows,
 * what it stores back and what each button starts. Ads are reset through BaseApplication before
 * every test, review rows are seeded through the ActiveAndroid models, and the rate prompt is
 * checked across repeated Back presses on fresh screens.
 */
package com.cyravel.flagsoftheworldquizgame

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.brivelin.AdsHelper
import app.brivelin.PreferenceStore
import com.activeandroid.Model
import com.activeandroid.query.Select
import com.airbnb.lottie.LottieAnimationView
import database.OneToEight
import database.OneToFour
import database.OneToSix
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameOverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val beginner = Settings.keys.flagToNameBeginner
    private val medium = Settings.keys.flagToNameMedium
    /**
     * A name-to-flag mode; the tests expect it to use the eight-option table and OneToEightReview.
     */
    private val expert = Settings.keys.nameToFlagExpert

    @Before
    fun resetAds() {
        // adCount starts at 0 in every test, so the ad alternation counted in homeFinishes always
        // begins from the same point.
        BaseApplication.setAdCount(0)
        BaseApplication.setInterstitialAd(null)
    }

    /**
     * -99 marks a key that was never written, so it can be told apart from a stored 0.
     */
    private fun stored(key: String, tag: String) = PreferenceStore.getInt(app, key, -99, tag)

    private fun gameOver(tag: String, score: Int = 0, wrong: Int = 0): GameOver {
        PreferenceStore.putInt(app, PreferenceStore.keyRuntimeScore, score, tag)
        PreferenceStore.putInt(app, PreferenceStore.keyWrongCount, wrong, tag)
        val intent = Intent(app, GameOver::class.java).putExtra("prefname", tag)
        val activity = Robolectric.buildActivity(GameOver::class.java, intent).setup().get()
        // Runs posted work so the views hold their final texts before the test reads them.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun saveRounds() {
        // One row in each of the three tables, so a test can see which table a screen empties.
        OneToFour().apply { fiName = 1 }.save()
        OneToSix().apply { fiName = 1 }.save()
        OneToEight().apply { fiName = 1 }.save()
    }

    private fun rows() = listOf(OneToFour::class.java, OneToSix::class.java, OneToEight::class.java)
        .map { Select().from(it).execute<Model>().size }

    @Test
    fun gameOverShowsScoreAndZeroesCounters() {
        // The total 17 is 3 × 7 for rights minus 2 × 2 for wrongs: 21 − 4.
        val screen = gameOver(medium, score = 7, wrong = 2)
        assertEquals("17", text(screen, R.id.totalText))
        assertEquals(" 3 * 7 = 21", text(screen, R.id.equationFlagText))
        assertEquals(" 2 * 2 = 4", text(screen, R.id.equationNameText))
        // Both counters are expected to be zeroed after being read, so the next game of this mode
        // starts from 0.
        assertEquals(0, stored(PreferenceStore.keyRuntimeScore, medium))
        assertEquals(0, stored(PreferenceStore.keyWrongCount, medium))
    }

    @Test
    fun highScoreIsKeptUnlessBeaten() {
        PreferenceStore.putInt(app, PreferenceStore.keyHighScore, 10, beginner)
        // 4 rights and no wrongs give 3 × 4 = 12, above the stored 10, so 12 becomes the high
        // score.
        val beaten = gameOver(beginner, score = 4, wrong = 0)
        assertEquals(app.getString(R.string.new_record), text(beaten, R.id.newRecordText))
        assertEquals(12, stored(PreferenceStore.keyHighScore, beginner))
        // A tie and a negative total both leave the stored best and show no record text.
        for ((score, wrong) in listOf(4 to 0, 1 to 5)) {
            // The second pair gives 3 × 1 − 2 × 5 = −7.
            val kept = gameOver(beginner, score, wrong)
            assertEquals("", text(kept, R.id.newRecordText))
            assertEquals(12, stored(PreferenceStore.keyHighScore, beginner))
        }
    }

    @Test
    fun homeFinishesAndDeletesTheModesRounds() {
        // adCount goes 1, 2, 3: the screens alternate between trying an ad and not; neither waits.
        val expected = mapOf(beginner to listOf(0, 1, 1), medium to listOf(1, 0, 2), expert to listOf(2, 1, 0))
        // Each list gives the rows left in the four-, six- and eight-option tables after Home.
        // Starting from (0, 0, 0), beginner saves to (1, 1, 1) and empties its table to (0, 1, 1).
        // Medium saves to (1, 2, 2) and leaves (1, 0, 2). Expert saves to (2, 1, 3) and leaves (2,
        // 1, 0).
        for ((tag, left) in expected) {
            saveRounds()
            val screen = gameOver(tag)
            assertEquals(View.GONE, screen.findViewById<View>(R.id.adView).visibility)
            screen.findViewById<View>(R.id.homeButton).performClick()
            assertTrue(screen.isFinishing)
            assertEquals(left, rows())
        }
    }

    @Test
    fun nextPlaysAnimationThenStartsTheSameQuiz() {
        val screen = gameOver(medium)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.adView).visibility)
        screen.findViewById<View>(R.id.nextButton).performClick()
        // Next first hides the results and shows the animation; the screen must not finish until
        // the animation ends.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.resultLayout).visibility)
        val lottie = screen.findViewById<LottieAnimationView>(R.id.lottieView)
        assertEquals(View.VISIBLE, lottie.visibility)
        assertFalse(screen.isFinishing)
        var started: Intent? = null
        // The animation is read on a background thread and runs on the main looper's frames.
        for (i in 0 until 100) {
            // Gives up after 100 rounds of 100 ms of looper time, about 10 s in all, with 20 ms of
            // real sleep between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            started = shadowOf(screen).nextStartedActivity
            if (started != null) break
            Thread.sleep(20)
        }
        // Next restarts the mode named by the tag: medium maps to FlagToNameMedium.
        assertEquals(FlagToNameMedium::class.java.name, started?.component?.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun reviewListsTheSavedRoundsOfTheMode() {
        val names = AdsHelper().getFlagNames(app)
        // Check columns are expected to hold drawable ids as strings, and an unset mark an empty
        // string, as the Check2 assertion shows.
        val right = R.drawable.right.toString()
        val wrong = R.drawable.wrong.toString()
        // Row of an n-option round: the title and first option are flag n, the last option flag n + 10.
        OneToFour().apply { fiName = 4; indexNum1 = 4; indexNum4 = 14; checkIndex1 = 2; checkIndex4 = 3 }.save()
        OneToSix().apply { fiName = 6; indexNum1 = 6; indexNum6 = 16; checkIndex1 = 2; checkIndex6 = 3 }.save()
        OneToEight().apply { fiName = 8; indexNum1 = 8; indexNum8 = 18; checkIndex1 = 2; checkIndex8 = 3 }.save()
        val screens = listOf(
            Triple(beginner, OneToFourReview::class.java, 4),
            Triple(medium, OneToSixReview::class.java, 6),
            Triple(expert, OneToEightReview::class.java, 8)
        )
        for ((tag, review, n) in screens) {
            val gameOver = gameOver(tag)
            gameOver.findViewById<View>(R.id.reviewButton).performClick()
            val intent = shadowOf(gameOver).nextStartedActivity
            assertEquals(review.name, intent.component?.className)
            // The review screen is built from the intent GameOver started, so it receives exactly
            // the extras that intent carries.
            val list = Robolectric.buildActivity(review, intent).setup().get().findViewById<ListView>(R.id.reviewList)
            assertEquals(1, list.adapter.count)
            @Suppress("UNCHECKED_CAST")
            val row = list.adapter.getItem(0) as Map<String, Any>
            // Row indices resolve through the flag-name list: for the eight-option row, fiName 8
            // shows names[8] and indexNum8 shows names[18].
            assertEquals(names[n], row["F_i_name"])
            assertEquals(names[n], row["N_index1"])
            assertEquals(names[n + 10], row["N_index$n"])
            assertEquals(right, row["Check1"])
            assertEquals(wrong, row["Check$n"])
            assertEquals("", row["Check2"])
        }
    }

    /** One Back press on a fresh game-over screen; returns the screen. */
    private fun back(): GameOver = gameOver(beginner).also { it.onBackPressed() }

    /**
     * Each call presses Back on presses fresh screens. Every press but the last must finish its
     * screen without a new dialog; the last must show the rate dialog and keep its screen. Because
     * every press uses a new screen, the count must be kept outside the activity, and each call
     * assumes the cycle is at its start.
     */
    private fun rateDialogAfterPresses(presses: Int): Dialog {
        repeat(presses - 1) {
            val before = ShadowDialog.getLatestDialog()
            assertTrue(back().isFinishing)
            // assertSame on the latest dialog proves this press created no new dialog.
            assertSame(before, ShadowDialog.getLatestDialog())
        }
        val before = ShadowDialog.getLatestDialog()
        val screen = back()
        val dialog = ShadowDialog.getLatestDialog()
        assertNotSame(before, dialog)
        assertTrue(dialog.isShowing)
        assertFalse(screen.isFinishing)
        assertEquals(app.getString(R.string.rate_app), dialog.findViewById<TextView>(R.id.dialogText).text.toString())
        return dialog
    }

    @Test
    fun backShowsRateDialogEveryThirdPressUntilRated() {
        val rate = PreferenceStore.keyRate
        val later = rateDialogAfterPresses(3)
        later.findViewById<View>(R.id.btnNotNow).performClick()
        assertFalse(later.isShowing)
        // Not now closes the dialog without writing the rate flag under userRate, so the prompt
        // returns on the next cycle.
        assertEquals(-99, stored(rate, "userRate"))
        // No stores 1 just as OK does; the flag is then reset to 0 so that OK can be tested.
        rateDialogAfterPresses(3).findViewById<View>(R.id.btnNo).performClick()
        assertEquals(1, stored(rate, "userRate"))
        PreferenceStore.putInt(app, rate, 0, "userRate")
        val dialog = rateDialogAfterPresses(3)
        dialog.findViewById<View>(R.id.btnOk).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(1, stored(rate, "userRate"))
        // The store page is started from the application context, so its intent is read from the
        // app's shadow rather than the activity's.
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", store.dataString)
        // Rated: the third press leaves the screen like the others.
        val before = ShadowDialog.getLatestDialog()
        repeat(3) { assertTrue(back().isFinishing) }
        assertSame(before, ShadowDialog.getLatestDialog())
    }
}
