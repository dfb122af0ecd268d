/*
 * Runs one timed quiz game in which a flag is shown and the player picks its country from eight
 * name buttons. onCreate loads the names and flag drawables, shuffles the question order, clears
 * the stored OneToEight rows, shows the first question and starts a background thread that counts
 * from 0 to 60 seconds. A correct press stores the round as a OneToEight row, raises the counters
 * in PreferenceStore and, after a delay, shows the next question. A wrong press only marks that
 * one button. When every flag has been asked, or the 60 seconds run out, the timer thread ends and
 * GameOver is opened; a back press instead zeroes the counters and deletes the rows.
 */
package com.cyravel.flagsoftheworldquizgame

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.activeandroid.query.Delete
import com.bestappsfree.scalebutton.ScaleButton
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdView

import database.OneToEight

import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap

import app.brivelin.ImmersiveActivity
import app.brivelin.PreferenceStore
import app.brivelin.AdsHelper

import com.bumptech.glide.load.resource.bitmap.CenterCrop

/**
 * State here is shared between the main thread, which handles presses and view updates, and the
 * timer thread started in onCreate; only elapsedSeconds is volatile, and the rest is changed on
 * the main thread except for the reads in runTimer and handleTimerEnd.
 */
class FlagToNameExpert : ImmersiveActivity() {

        /**
         * Filled lazily by getCachedView, keyed by view id, so each findViewById happens at most
         * once per id that exists.
         */
        val viewCache: MutableMap<Int, View> = LinkedHashMap()

        /**
         * Index of the flag being asked; the same index selects its name in countryNames and its
         * drawable in flagResIds.
         */
        private var flagposition = 0
        /**
         * savedSlot1 to savedSlot8 hold the country index shown on each button, in button order,
         * and are copied into the OneToEight row by saveRound.
         */
        private var savedSlot1 = 0
        private var savedSlot2 = 0
        private var savedSlot3 = 0
        private var savedSlot4 = 0
        private var savedSlot5 = 0
        private var savedSlot6 = 0
        private var savedSlot7 = 0
        private var savedSlot8 = 0
        /**
         * Index of the correct flag for the current question, stored as fiName in the saved row.
         */
        private var savedCorrectIndex = 0

        /**
         * Copies of the last values updateStats wrote to the stored counters, not running totals
         * kept in memory.
         */
        private var wrongAttempts = 0
        private var totalAttempts = 0

        /**
         * Every flag index from 0 to flagCount - 1, shuffled once in onCreate and then read front
         * to back through position.
         */
        private val questionOrder = ArrayList<Int>()
        private var countryNames = ArrayList<String>()
        private var flagResIds = ArrayList<Int>()

        /**
         * Indexes of the seven wrong names for the current question, chosen by showNextQuestion so
         * that none equals flagposition.
         */
        private var choiceB = 0
        private var choiceC = 0
        private var choiceD = 0
        private var choiceE = 0
        private var choiceF = 0
        private var choiceG = 0
        private var choiceH = 0

        /**
         * Button number, 1 to 8, that carries the correct name; the click listener compares each
         * press against it.
         */
        private var correctButton = 0
        /**
         * At most one player is kept; every sound releases the previous player first, and
         * onDestroy releases the last one.
         */
        private var mediaPlayer: MediaPlayer? = null
        /**
         * Sounds play only when this is 1; it is read once in onCreate with a default of 0.
         */
        private var soundEnabled = 0
        /**
         * When set to 1, the next updateTimerUi jumps elapsedSeconds to 60, so the timer loop ends
         * early and the game-over path runs.
         */
        private var timeUp = 0
        /**
         * Set to 1 only by onBackPressed and onDestroy; handleTimerEnd then skips saving and
         * opening GameOver.
         */
        private var stopTimer = 0
        /**
         * Next read index into questionOrder, advanced by one at the end of each showNextQuestion.
         */
        private var position = 0
        /**
         * Rises with position in showNextQuestion, so it already counts the question on screen.
         */
        private var answeredCount = 0
        /**
         * A value of 1 lets a wrong press on that button register; showNextQuestion sets all eight
         * to 1 and a wrong press clears its own one, so repeated presses on the same wrong button
         * add nothing.
         */
        private var button1Pending = 0
        private var button2Pending = 0
        private var button3Pending = 0
        private var button4Pending = 0
        private var button5Pending = 0
        private var button6Pending = 0
        private var button7Pending = 0
        private var button8Pending = 0
        /**
         * Becomes 1 after the first wrong press of a question, so the question is counted as wrong
         * once however many wrong buttons were pressed.
         */
        private var wrongAnswered = 0
        /**
         * True once the current question's row is stored; it keeps handleTimerEnd from storing the
         * same question a second time.
         */
        private var roundSaved = false
        // Per-button result stored with the round: 1 = untouched, 2 = right, 3 = wrong
        private var button1Result = 1
        private var button2Result = 1
        private var button3Result = 1
        private var button4Result = 1
        private var button5Result = 1
        private var button6Result = 1
        private var button7Result = 1
        private var button8Result = 1

        /**
         * One instance is shared by all eight buttons; its end listener, set in onCreate, is what
         * makes the buttons clickable again.
         */
        private lateinit var flyInFromRightAnimation: Animation
        private lateinit var flyInFromTopAnimation: Animation

        /**
         * Number of flags, equal to countryNames.size; it bounds both the questions asked and the
         * pool of wrong names.
         */
        private var flagCount = 0
        /**
         * Carries timer UI updates and the delayed move to the next question onto the main thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
        /**
         * Holds the activity itself, not the application context, and is used for Glide, resources
         * and AdsHelper.
         */
        private val appContext: Context = this

        /**
         * Buttons are made unclickable before the fly-in starts, and the fly-in-from-right
         * animation's end listener enables them, so no answer can be given while they move.
         */
        private fun startIntroAnimations() {
            disableAnswerButtons()
            (getCachedView(R.id.questionImage) as ImageView).startAnimation(flyInFromTopAnimation)
            (getCachedView(R.id.flagImage) as ImageView).startAnimation(flyInFromTopAnimation)
            (getCachedView(R.id.button1) as ScaleButton).startAnimation(flyInFromRightAnimation)
            (getCachedView(R.id.button2) as ScaleButton).startAnimation(flyInFromRightAnimation)
            (getCachedView(R.id.button3) as ScaleButton).startAnimation(flyInFromRightAnimation)
            (getCachedView(R.id.button4) as ScaleButton).startAnimation(flyInFromRightAnimation)
            (getCachedView(R.id.button5) as ScaleButton).startAnimation(flyInFromRightAnimation)
            (getCachedView(R.id.button6) as ScaleButton).startAnimation(flyInFromRightAnimation)
            (getCachedView(R.id.button7) as ScaleButton).startAnimation(flyInFromRightAnimation)
            (getCachedView(R.id.button8) as ScaleButton).startAnimation(flyInFromRightAnimation)
        }

        /**
         * One listener serves all eight buttons, dispatched by view id. A correct press locks in
         * the answer and ends the question through onAnswerChosen. A wrong press, allowed once per
         * button, only turns that button red and leaves the question open. A press on a button
         * that is neither correct nor pending does nothing.
         */
        private val buttonClickListener = View.OnClickListener { buttonView ->
            when (buttonView.id) {
                R.id.button1 -> {
                    // The correct test comes first, so the correct button never reaches the
                    // pending branch whatever its pending flag holds.
                    if (correctButton == 1) {
                        if (soundEnabled == 1) {
                            // The old player is stopped and freed before a new one is made, so two
                            // clips never overlap; create can return null, hence the safe call on
                            // start.
                            releaseMediaPlayer()
                            mediaPlayer = MediaPlayer.create(this, R.raw.right).also { it?.start() }
                        }
                        (getCachedView(R.id.button1) as ScaleButton).setBackgroundResource(R.drawable.btnright)
                        (getCachedView(R.id.button1) as ScaleButton).setClickable(false)
                        // The result must be set before onAnswerChosen, because that calls
                        // saveRound, which copies the results and then resets them all to 1.
                        button1Result = 2
                        onAnswerChosen()
                    } else if (button1Pending == 1) {
                        if (soundEnabled == 1) {
                            releaseMediaPlayer()
                            mediaPlayer = MediaPlayer.create(this, R.raw.wrong).also { it?.start() }
                        }

                        (getCachedView(R.id.button1) as ScaleButton).setBackgroundResource(R.drawable.btnwrong)
                        (getCachedView(R.id.button1) as ScaleButton).setClickable(false)
                        // No stats are written here; the wrong is counted once, when the question
                        // is finished by a correct press or by the timer.
                        button1Result = 3
                        wrongAnswered = 1
                        // Clearing the pending flag makes any later press on this button fall
                        // through both branches.
                        button1Pending = 0
                    }
                }
                // Same two branches as button1, tested against number 2 and the button2 fields.
                R.id.button2 -> {
                    if (correctButton == 2) {
                        if (soundEnabled == 1) {
                            releaseMediaPlayer()
                            mediaPlayer = MediaPlayer.create(this, R.raw.right).also { it?.start() }
                        }
                        (getCachedView(R.id.button2) as ScaleButton).setBackgroundResource(R.drawable.btnright)
                        (getCachedView(R.id.button2) as ScaleButton).setClickable(false)
                        button2Result = 2
                        onAnswerChosen()
                    } else if (button2Pending == 1) {
                        if (soundEnabled == 1) {
                            releaseMediaPlayer()
                            mediaPlayer = MediaPlayer.create(this, R.raw.wrong).also { it?.start() }
                        }

                        (getCachedView(R.id.button2) as ScaleButton).setBackgroundResource(R.drawable.btnwrong)
                        (getCachedView(R.id.button2) as ScaleButton).setClickable(false)
                        button2Result = 3
                        wrongAnswered = 1
                        button2Pending = 0
                    }
                }
                R.id.button3 -> {
                    if (correctButton == 3) {
                        if (soundEnabled == 1) {
                            releaseMediaPlayer()
                            mediaPlayer = MediaPlayer.create(this, R.raw.right).also { it?.start() }
                        }

                        (getCachedView(R.id.button3) as ScaleButton).setBackgroundResource(R.drawable.btnright)
                        (getCachedView(R.id.button3) as ScaleButton).setClickable(false)
                        button3Result = 2
                        onAnswerChosen()
                    } else if (button3Pending == 1) {
                        if (soundEnabled == 1) {
                            releaseMediaPlayer()
                            mediaPlayer = MediaPlayer.create(this, R.raw.wrong).also { it?.start() }
                        }

                        (getCachedView(R.id.button3) as ScaleButton).setBackgroundResource(R.drawable.btnwrong)
                        (getCachedView(R.id.button3) as ScaleButton).setClickable(false)
                        button3Result = 3
                        wrongAnswered = 1
                        button3Pending = 0
                    }
                }
                R.id.button4 -> {
                    if (correctButton == 4) {
                        if (soundEnabled == 1) {
                            releaseMediaPlayer()
                            mediaPlayer = MediaPlayer.create(this, R.raw.right).also { it?.start() }
                        }
                        (getCachedView(R.id.button4) as ScaleButton).setBackgroundResource(R.drawable.btnright)
                        (getCachedView(R.id.button4) as ScaleButton).setClickable(false)
                        button4Result = 2
                        onAnswerChosen()
                    } else if (button4Pending == 1) {
                        if (soundEnabled == 1) {
                            releaseMediaPlayer()
                            mediaPlayer = MediaPlayer.create(this, R.raw.wrong).also { it?.start() }
                        }
                        (getCachedView(R.id.button4) as ScaleButton).setBackgroundResource(R.drawable.btnwrong)
                        (getCachedView(R.id.button4) as ScaleButton).setClickable(false)
                        button4Result = 3
                        wrongAnswered = 1
                        button4Pending = 0
                    }
                }
                R.id.button5 -> {
                    if (correctButton == 5) {
                        if (soundEnabled == 1) {
                            releaseMediaPlayer()
                            mediaPlayer = MediaPlayer.create(this, R.raw.right).also { it?.start() }
                        }
                        (getCachedView(R.id.button5) as ScaleButton).setBackgroundResource(R.drawable.btnright)
                        (getCachedView(R.id.button5) as ScaleButton).setClickable(false)
                        button5Result = 2
                        onAnswerChosen()
                    } else if (button5Pending == 1) {
                        if (soundEnabled == 1) {
                            releaseMediaPlayer()
                            mediaPlayer = MediaPlayer.create(this, R.raw.wrong).also { it?.start() }
                        }
                        (getCachedView(R.id.button5) as ScaleButton).setBackgroundResource(R.drawable.btnwrong)
                        (getCachedView(R.id.button5) as ScaleButton).setClickable(false)
                        button5Result = 3
                        wrongAnswered = 1
                        button5Pending = 0
                    }
                }
                R.id.button6 -> {
                    if (correctButton == 6) {
                        if (soundEnabled == 1) {
                            releaseMediaPlayer()
                            mediaPlayer = MediaPlayer.create(this, R.raw.right).also { it?.start() }
                        }
                        (getCachedView(R.id.button6) as ScaleButton).setBackgroundResource(R.drawable.btnright)
                        (getCachedView(R.id.button6) as ScaleButton).setClickable(false)
                        button6Result = 2
                        onAnswerChosen()
                    } else if (button6Pending == 1) {
                        if (soundEnabled == 1) {
                            releaseMediaPlayer()
                            mediaPlayer = MediaPlayer.create(this, R.raw.wrong).also { it?.start() }
                        }
                        (getCachedView(R.id.button6) as ScaleButton).setBackgroundResource(R.drawable.btnwrong)
                        (getCachedView(R.id.button6) as ScaleButton).setClickable(false)
                        button6Result = 3
                        wrongAnswered = 1
                        button6Pending = 0
                    }
                }
                R.id.button7 -> {
                    if (correctButton == 7) {
                        if (soundEnabled == 1) {
                            releaseMediaPlayer()
                            mediaPlayer = MediaPlayer.create(this, R.raw.right).also { it?.start() }
                        }
                        (getCachedView(R.id.button7) as ScaleButton).setBackgroundResource(R.drawable.btnright)
                        (getCachedView(R.id.button7) as ScaleButton).setClickable(false)
                        button7Result = 2
                        onAnswerChosen()
                    } else if (button7Pending == 1) {
                        if (soundEnabled == 1) {
                            releaseMediaPlayer()
                            mediaPlayer = MediaPlayer.create(this, R.raw.wrong).also { it?.start() }
                        }
                        (getCachedView(R.id.button7) as ScaleButton).setBackgroundResource(R.drawable.btnwrong)
                        (getCachedView(R.id.button7) as ScaleButton).setClickable(false)
                        button7Result = 3
                        wrongAnswered = 1
                        button7Pending = 0
                    }
                }
                // Same two branches as button1, tested against number 8 and the button8 fields.
                R.id.button8 -> {
                    if (correctButton == 8) {
                        if (soundEnabled == 1) {
                            releaseMediaPlayer()
                            mediaPlayer = MediaPlayer.create(this, R.raw.right).also { it?.start() }
                        }

                        (getCachedView(R.id.button8) as ScaleButton).setBackgroundResource(R.drawable.btnright)
                        (getCachedView(R.id.button8) as ScaleButton).setClickable(false)
                        button8Result = 2
                        onAnswerChosen()
                    } else if (button8Pending == 1) {
                        if (soundEnabled == 1) {
                            releaseMediaPlayer()
                            mediaPlayer = MediaPlayer.create(this, R.raw.wrong).also { it?.start() }
                        }

                        (getCachedView(R.id.button8) as ScaleButton).setBackgroundResource(R.drawable.btnwrong)
                        (getCachedView(R.id.button8) as ScaleButton).setClickable(false)
                        button8Result = 3
                        wrongAnswered = 1
                        button8Pending = 0
                    }
                }
            }
        }


        /**
         * Written by the timer thread and by updateTimerUi on the main thread, hence volatile; it
         * runs from 0 up to 60.
         */
        @Volatile private var elapsedSeconds = 0

        // Runs on a background thread: counts up to 60 seconds, updating the UI once per second
        private fun runTimer() {
            // Each pass raises the count and posts the UI update before sleeping, so the screen
            // shows 1/60 right at the start and 60/60 after about 59 seconds; the loop then exits
            // at the next check.
            while (elapsedSeconds < 60) {
                elapsedSeconds++
                mainHandler.post {
                    updateTimerUi()
                }
                try {
                    // An interrupt during the sleep is only printed, and the loop goes on
                    // counting.
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            // Runs on the timer thread with the field values as they are when the loop exits.
            handleTimerEnd(stopTimer, wrongAttempts)
        }

        /**
         * Runs on the main thread; the text shows the count over the bar's maximum, for example
         * 12/60, since onCreate sets the maximum to 60.
         */
        private fun updateTimerUi() {
            (getCachedView(R.id.progressBar) as ProgressBar).progress = elapsedSeconds
            (getCachedView(R.id.timePanel) as TextView).text =
                elapsedSeconds.toString() + "/" +
                    (getCachedView(R.id.progressBar) as ProgressBar).max
            // Example: timeUp is set at second 25; the next tick raises the count to 26 and shows
            // 26/60, then this sets 60, and after the sleep the loop check fails and the game
            // ends.
            if (timeUp == 1) {
                elapsedSeconds = 60
            }
        }

        /**
         * Runs on the main thread after the answer delay posted by onAnswerChosen.
         */
        private fun advanceAfterDelay() {
            // answeredCount already includes the question just answered, so equality means no
            // unasked flag is left in questionOrder.
            if (answeredCount == flagCount) {
                // The game is not ended here; the timer thread sees the jump to 60 on its next
                // tick and opens GameOver through handleTimerEnd.
                timeUp = 1
            } else {
                showNextQuestion()
            }
        }

        /**
         * Reached only from a correct press. Buttons are locked first, then the total is raised,
         * the round is stored, and the wrong count is raised if any wrong press came before; the
         * delay keeps the colored buttons visible.
         */
        fun onAnswerChosen() {
            disableAnswerButtons()
            // The total therefore counts questions finished by a correct press, one per question.
            updateStats(0, 1)
            saveRound()
            if (wrongAnswered == 1) {
                // Example: two wrong presses and then the right one add 1 to the total and 1 to
                // the wrong count, not 2.
                updateStats(1, 0)
            }
            // onDestroy removes this pending callback, so a closed screen never moves on to
            // another question.
            mainHandler.postDelayed({
                advanceAfterDelay()
            }, resources.getInteger(R.integer.correct_button_click_delay).toLong())
        }

        /**
         * The parameters shadow the fields of the same names. The timer loop only exits once
         * elapsedSeconds is at least 60, so the second branch covers every exit not caused by
         * stopTimer.
         */
        fun handleTimerEnd(stopTimer: Int, wrongAttempts: Int) {
            // stopTimer is 1 only after a back press, where onBackPressed has already reset the
            // stats and finished, or after onDestroy, so nothing is saved here.
            if (stopTimer == 1) {
                // This only sets the timer thread's own interrupt flag; the thread ends when
                // runTimer returns.
                Thread.currentThread().interrupt()
            } else if (elapsedSeconds >= 60) {
                Thread.currentThread().interrupt()
                // On the main thread, with the clicks; a round onAnswerChosen saved is not saved
                // again.
                mainHandler.post {
                    // When time runs out in the middle of a question, that question is stored with
                    // its partial results (wrong presses as 3, the rest as 1) and counted as wrong
                    // if any wrong press was made, but the total is not raised.
                    if (!roundSaved) {
                        saveRound()
                        if (wrongAnswered == 1) {
                            updateStats(1, 0)
                        }
                    }
                    openGameOver()
                }
            }
        }

        /**
         * The extra names this mode's preference group, so GameOver reads the counters that
         * updateStats wrote; finishing means Back from GameOver does not return to this game.
         */
        private fun openGameOver() {
            val intent = Intent(applicationContext, GameOver::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("prefname", Settings.flagToNameExpert)
            startActivity(intent)
            finish()
        }

        /**
         * Does nothing when no player is held, so it can be called before every sound and again in
         * onDestroy.
         */
        private fun releaseMediaPlayer() {
            if (mediaPlayer != null) {
                mediaPlayer?.stop()
                mediaPlayer?.release()
                mediaPlayer = null
            }
        }

        /**
         * total takes precedence over wrong. The call with (0, 0) zeroes both stored
         * counters, as on back press. Otherwise the stored value is read, raised by one and
         * written back, e.g. a stored 4 becomes 5. The field keeps the value written.
         */
        fun updateStats(wrong: Int, total: Int) {
            // The runtime score key holds the count of finished questions for this mode.
            if (total == 1) {
                totalAttempts = PreferenceStore.getInt(this, PreferenceStore.keyRuntimeScore, 0, Settings.flagToNameExpert) + 1
                PreferenceStore.putInt(this, PreferenceStore.keyRuntimeScore, totalAttempts, Settings.flagToNameExpert)
            } else if (wrong == 1) {
                wrongAttempts = PreferenceStore.getInt(this, PreferenceStore.keyWrongCount, 0, Settings.flagToNameExpert) + 1
                PreferenceStore.putInt(this, PreferenceStore.keyWrongCount, wrongAttempts, Settings.flagToNameExpert)
            } else {
                // Reached only by the (0, 0) call from onBackPressed.
                PreferenceStore.putInt(this, PreferenceStore.keyRuntimeScore, 0, Settings.flagToNameExpert)
                PreferenceStore.putInt(this, PreferenceStore.keyWrongCount, 0, Settings.flagToNameExpert)
            }
        }

        /**
         * Stores one OneToEight row per question: fiName is the correct flag index, indexNum1 to
         * indexNum8 are the names shown on the buttons in order, and checkIndex1 to checkIndex8
         * are the button results. The results are reset to 1 afterwards, so they must be set
         * before this call.
         */
        fun saveRound() {
            val oneToEight = OneToEight()
            oneToEight.fiName = savedCorrectIndex
            oneToEight.indexNum1 = savedSlot1
            oneToEight.indexNum2 = savedSlot2
            oneToEight.indexNum3 = savedSlot3
            oneToEight.indexNum4 = savedSlot4
            oneToEight.indexNum5 = savedSlot5
            oneToEight.indexNum6 = savedSlot6
            oneToEight.indexNum7 = savedSlot7
            oneToEight.indexNum8 = savedSlot8
            oneToEight.checkIndex1 = button1Result
            oneToEight.checkIndex2 = button2Result
            oneToEight.checkIndex3 = button3Result
            oneToEight.checkIndex4 = button4Result
            oneToEight.checkIndex5 = button5Result
            oneToEight.checkIndex6 = button6Result
            oneToEight.checkIndex7 = button7Result
            oneToEight.checkIndex8 = button8Result
            oneToEight.save()
            // Lets handleTimerEnd see that this question has already been stored.
            roundSaved = true
            button1Result = 1
            button2Result = 1
            button3Result = 1
            button4Result = 1
            button5Result = 1
            button6Result = 1
            button7Result = 1
            button8Result = 1
        }

        /**
         * Used while the buttons fly in and after a correct answer; it keeps every press from
         * reaching the listener until enableAnswerButtons runs.
         */
        fun disableAnswerButtons() {
            (getCachedView(R.id.button1) as ScaleButton).isClickable = false
            (getCachedView(R.id.button2) as ScaleButton).isClickable = false
            (getCachedView(R.id.button3) as ScaleButton).isClickable = false
            (getCachedView(R.id.button4) as ScaleButton).isClickable = false
            (getCachedView(R.id.button5) as ScaleButton).isClickable = false
            (getCachedView(R.id.button6) as ScaleButton).isClickable = false
            (getCachedView(R.id.button7) as ScaleButton).isClickable = false
            (getCachedView(R.id.button8) as ScaleButton).isClickable = false
        }

        /**
         * Called from the end of the fly-in animation, when no button of the new question has been
         * pressed yet.
         */
        fun enableAnswerButtons() {
            (getCachedView(R.id.button1) as ScaleButton).isClickable = true
            (getCachedView(R.id.button2) as ScaleButton).isClickable = true
            (getCachedView(R.id.button3) as ScaleButton).isClickable = true
            (getCachedView(R.id.button4) as ScaleButton).isClickable = true
            (getCachedView(R.id.button5) as ScaleButton).isClickable = true
            (getCachedView(R.id.button6) as ScaleButton).isClickable = true
            (getCachedView(R.id.button7) as ScaleButton).isClickable = true
            (getCachedView(R.id.button8) as ScaleButton).isClickable = true
        }

        /**
         * Order matters: the animation locks the buttons, the colors and per-question flags are
         * reset, a fresh pool of wrong names and a correct button are picked, the labels and saved
         * slots are filled, and only then is position advanced.
         */
        fun showNextQuestion() {
            // No animation is started on a screen that is already finishing.
            if (!isFinishing) {
                startIntroAnimations()
            }
            (getCachedView(R.id.button1) as ScaleButton).setBackgroundResource(R.drawable.main_button_background)
            (getCachedView(R.id.button2) as ScaleButton).setBackgroundResource(R.drawable.main_button_background)
            (getCachedView(R.id.button3) as ScaleButton).setBackgroundResource(R.drawable.main_button_background)
            (getCachedView(R.id.button4) as ScaleButton).setBackgroundResource(R.drawable.main_button_background)
            (getCachedView(R.id.button5) as ScaleButton).setBackgroundResource(R.drawable.main_button_background)
            (getCachedView(R.id.button6) as ScaleButton).setBackgroundResource(R.drawable.main_button_background)
            (getCachedView(R.id.button7) as ScaleButton).setBackgroundResource(R.drawable.main_button_background)
            (getCachedView(R.id.button8) as ScaleButton).setBackgroundResource(R.drawable.main_button_background)
            wrongAnswered = 0
            roundSaved = false
            button1Pending = 1
            button2Pending = 1
            button3Pending = 1
            button4Pending = 1
            button5Pending = 1
            button6Pending = 1
            button7Pending = 1
            button8Pending = 1
            // A new shuffle of every index for each question gives different wrong names each
            // time.
            val numbersList = ArrayList<Int>()
            for (i in 0 until flagCount) {
                numbersList.add(i)
            }
            Collections.shuffle(numbersList)
            // Chosen before the names are filled, because the when below decides from it which
            // button gets the correct name.
            correctButton = pickRandomButton()
            // questionOrder is read in order and holds every flag index once, so each flag is asked
            // at most once per game. position stays below flagCount because advanceAfterDelay
            // stops asking when answeredCount reaches flagCount.
            flagposition = questionOrder[position]
            // Wrong answers are taken in order from the shuffled list, skipping the correct flag
            var distractorIndex = 0
            // The pool is a permutation, so an entry can only clash with flagposition, and that
            // happens at most once; one skip is enough. Example: flagposition 5 and pool [3, 5, 9,
            // 1, ...] give B = 3, C first 5 then 9, D = 1. At most index 7 is read, so this needs
            // at least 8 flags.
            choiceB = numbersList[distractorIndex]
            if (flagposition == choiceB) {
                choiceB = numbersList[++distractorIndex]
            }
            choiceC = numbersList[++distractorIndex]
            if (flagposition == choiceC || choiceB == choiceC) {
                choiceC = numbersList[++distractorIndex]
            }
            choiceD = numbersList[++distractorIndex]
            if (flagposition == choiceD || choiceB == choiceD || choiceC == choiceD) {
                choiceD = numbersList[++distractorIndex]
            }
            choiceE = numbersList[++distractorIndex]
            if (flagposition == choiceE || choiceB == choiceE || choiceC == choiceE || choiceD == choiceE) {
                choiceE = numbersList[++distractorIndex]
            }
            choiceF = numbersList[++distractorIndex]
            if (flagposition == choiceF || choiceB == choiceF || choiceC == choiceF || choiceD == choiceF || choiceE == choiceF) {
                choiceF = numbersList[++distractorIndex]
            }
            choiceG = numbersList[++distractorIndex]
            if (flagposition == choiceG || choiceB == choiceG || choiceC == choiceG || choiceD == choiceG || choiceE == choiceG || choiceF == choiceG) {
                choiceG = numbersList[++distractorIndex]
            }
            choiceH = numbersList[++distractorIndex]
            if (flagposition == choiceH || choiceB == choiceH || choiceC == choiceH || choiceD == choiceH || choiceE == choiceH || choiceF == choiceH) {
                // This is the last read of the pool, so distractorIndex is not moved.
                choiceH = numbersList[distractorIndex + 1]
            }
            (getCachedView(R.id.flagImage) as ImageView).setBackgroundResource(flagResIds[flagposition])
            savedCorrectIndex = flagposition
            // The correct name goes on button correctButton and the seven wrong names fill the
            // other buttons in the order B to H. For example, with 3 the buttons read B, C,
            // correct, D, E, F, G, H. The saved slots mirror the labels so the stored row shows
            // what each button displayed.
            when (correctButton) {
                1 -> {
                    (getCachedView(R.id.button1) as ScaleButton).text = countryNames[flagposition]
                    (getCachedView(R.id.button2) as ScaleButton).text = countryNames[choiceB]
                    (getCachedView(R.id.button3) as ScaleButton).text = countryNames[choiceC]
                    (getCachedView(R.id.button4) as ScaleButton).text = countryNames[choiceD]
                    (getCachedView(R.id.button5) as ScaleButton).text = countryNames[choiceE]
                    (getCachedView(R.id.button6) as ScaleButton).text = countryNames[choiceF]
                    (getCachedView(R.id.button7) as ScaleButton).text = countryNames[choiceG]
                    (getCachedView(R.id.button8) as ScaleButton).text = countryNames[choiceH]
                    savedSlot1 = flagposition; savedSlot2 = choiceB; savedSlot3 = choiceC; savedSlot4 = choiceD
                    savedSlot5 = choiceE;      savedSlot6 = choiceF; savedSlot7 = choiceG; savedSlot8 = choiceH
                }
                2 -> {
                    (getCachedView(R.id.button1) as ScaleButton).text = countryNames[choiceB]
                    (getCachedView(R.id.button2) as ScaleButton).text = countryNames[flagposition]
                    (getCachedView(R.id.button3) as ScaleButton).text = countryNames[choiceC]
                    (getCachedView(R.id.button4) as ScaleButton).text = countryNames[choiceD]
                    (getCachedView(R.id.button5) as ScaleButton).text = countryNames[choiceE]
                    (getCachedView(R.id.button6) as ScaleButton).text = countryNames[choiceF]
                    (getCachedView(R.id.button7) as ScaleButton).text = countryNames[choiceG]
                    (getCachedView(R.id.button8) as ScaleButton).text = countryNames[choiceH]
                    savedSlot1 = choiceB; savedSlot2 = flagposition; savedSlot3 = choiceC; savedSlot4 = choiceD
                    savedSlot5 = choiceE; savedSlot6 = choiceF;      savedSlot7 = choiceG; savedSlot8 = choiceH
                }
                3 -> {
                    (getCachedView(R.id.button1) as ScaleButton).text = countryNames[choiceB]
                    (getCachedView(R.id.button2) as ScaleButton).text = countryNames[choiceC]
                    (getCachedView(R.id.button3) as ScaleButton).text = countryNames[flagposition]
                    (getCachedView(R.id.button4) as ScaleButton).text = countryNames[choiceD]
                    (getCachedView(R.id.button5) as ScaleButton).text = countryNames[choiceE]
                    (getCachedView(R.id.button6) as ScaleButton).text = countryNames[choiceF]
                    (getCachedView(R.id.button7) as ScaleButton).text = countryNames[choiceG]
                    (getCachedView(R.id.button8) as ScaleButton).text = countryNames[choiceH]
                    savedSlot1 = choiceB;      savedSlot2 = choiceC; savedSlot3 = flagposition; savedSlot4 = choiceD
                    savedSlot5 = choiceE;      savedSlot6 = choiceF; savedSlot7 = choiceG;      savedSlot8 = choiceH
                }
                4 -> {
                    (getCachedView(R.id.button1) as ScaleButton).text = countryNames[choiceB]
                    (getCachedView(R.id.button2) as ScaleButton).text = countryNames[choiceC]
                    (getCachedView(R.id.button3) as ScaleButton).text = countryNames[choiceD]
                    (getCachedView(R.id.button4) as ScaleButton).text = countryNames[flagposition]
                    (getCachedView(R.id.button5) as ScaleButton).text = countryNames[choiceE]
                    (getCachedView(R.id.button6) as ScaleButton).text = countryNames[choiceF]
                    (getCachedView(R.id.button7) as ScaleButton).text = countryNames[choiceG]
                    (getCachedView(R.id.button8) as ScaleButton).text = countryNames[choiceH]
                    savedSlot1 = choiceB;      savedSlot2 = choiceC; savedSlot3 = choiceD;      savedSlot4 = flagposition
                    savedSlot5 = choiceE;      savedSlot6 = choiceF; savedSlot7 = choiceG;      savedSlot8 = choiceH
                }
                5 -> {
                    (getCachedView(R.id.button1) as ScaleButton).text = countryNames[choiceB]
                    (getCachedView(R.id.button2) as ScaleButton).text = countryNames[choiceC]
                    (getCachedView(R.id.button3) as ScaleButton).text = countryNames[choiceD]
                    (getCachedView(R.id.button4) as ScaleButton).text = countryNames[choiceE]
                    (getCachedView(R.id.button5) as ScaleButton).text = countryNames[flagposition]
                    (getCachedView(R.id.button6) as ScaleButton).text = countryNames[choiceF]
                    (getCachedView(R.id.button7) as ScaleButton).text = countryNames[choiceG]
                    (getCachedView(R.id.button8) as ScaleButton).text = countryNames[choiceH]
                    savedSlot1 = choiceB;      savedSlot2 = choiceC; savedSlot3 = choiceD;      savedSlot4 = choiceE
                    savedSlot5 = flagposition; savedSlot6 = choiceF; savedSlot7 = choiceG;      savedSlot8 = choiceH
                }
                6 -> {
                    (getCachedView(R.id.button1) as ScaleButton).text = countryNames[choiceB]
                    (getCachedView(R.id.button2) as ScaleButton).text = countryNames[choiceC]
                    (getCachedView(R.id.button3) as ScaleButton).text = countryNames[choiceD]
                    (getCachedView(R.id.button4) as ScaleButton).text = countryNames[choiceE]
                    (getCachedView(R.id.button5) as ScaleButton).text = countryNames[choiceF]
                    (getCachedView(R.id.button6) as ScaleButton).text = countryNames[flagposition]
                    (getCachedView(R.id.button7) as ScaleButton).text = countryNames[choiceG]
                    (getCachedView(R.id.button8) as ScaleButton).text = countryNames[choiceH]
                    savedSlot1 = choiceB;      savedSlot2 = choiceC; savedSlot3 = choiceD;      savedSlot4 = choiceE
                    savedSlot5 = choiceF;      savedSlot6 = flagposition; savedSlot7 = choiceG; savedSlot8 = choiceH
                }
                7 -> {
                    (getCachedView(R.id.button1) as ScaleButton).text = countryNames[choiceB]
                    (getCachedView(R.id.button2) as ScaleButton).text = countryNames[choiceC]
                    (getCachedView(R.id.button3) as ScaleButton).text = countryNames[choiceD]
                    (getCachedView(R.id.button4) as ScaleButton).text = countryNames[choiceE]
                    (getCachedView(R.id.button5) as ScaleButton).text = countryNames[choiceF]
                    (getCachedView(R.id.button6) as ScaleButton).text = countryNames[choiceG]
                    (getCachedView(R.id.button7) as ScaleButton).text = countryNames[flagposition]
                    (getCachedView(R.id.button8) as ScaleButton).text = countryNames[choiceH]
                    savedSlot1 = choiceB;      savedSlot2 = choiceC; savedSlot3 = choiceD;      savedSlot4 = choiceE
                    savedSlot5 = choiceF;      savedSlot6 = choiceG; savedSlot7 = flagposition; savedSlot8 = choiceH
                }
                8 -> {
                    (getCachedView(R.id.button1) as ScaleButton).text = countryNames[choiceB]
                    (getCachedView(R.id.button2) as ScaleButton).text = countryNames[choiceC]
                    (getCachedView(R.id.button3) as ScaleButton).text = countryNames[choiceD]
                    (getCachedView(R.id.button4) as ScaleButton).text = countryNames[choiceE]
                    (getCachedView(R.id.button5) as ScaleButton).text = countryNames[choiceF]
                    (getCachedView(R.id.button6) as ScaleButton).text = countryNames[choiceG]
                    (getCachedView(R.id.button7) as ScaleButton).text = countryNames[choiceH]
                    (getCachedView(R.id.button8) as ScaleButton).text = countryNames[flagposition]
                    savedSlot1 = choiceB;      savedSlot2 = choiceC; savedSlot3 = choiceD;      savedSlot4 = choiceE
                    savedSlot5 = choiceF;      savedSlot6 = choiceG; savedSlot7 = choiceH;      savedSlot8 = flagposition
                }
            }
            // Both counters move after the question is shown, so after the first call each is 1.
            position++
            answeredCount++
        }

        /**
         * The screen closes without calling super. stopTimer keeps the timer end from storing a
         * round or opening GameOver, and zeroing the counters and deleting every row leaves no
         * result of the unfinished game.
         */
        override fun onBackPressed() {
            timeUp = 1
            stopTimer = 1
            updateStats(0, 0)
            Delete().from(OneToEight::class.java).execute<OneToEight>()
            finish()
        }

        // Stops the timer thread of a screen closed other than by back, and frees the last sound.
        override fun onDestroy() {
            // The same two flags as on back press stop the timer path from storing anything or
            // opening GameOver.
            timeUp = 1
            stopTimer = 1
            // Passing null drops every pending runnable on this handler, including the delayed
            // advance and any queued timer UI update.
            mainHandler.removeCallbacksAndMessages(null)
            releaseMediaPlayer()
            super.onDestroy()
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            // Window features must be requested before the content view is set, so this comes
            // before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)
            setContentView(R.layout.gameplay_flag_to_name_expert)
            // Volume keys then change the music stream, which is the stream the sounds play on.
            volumeControlStream = AudioManager.STREAM_MUSIC
            // The sound switch is read from the settings group rather than this mode's group.
            soundEnabled = PreferenceStore.getInt(this, PreferenceStore.keySound, 0, Settings.settingsTag)
            (getCachedView(R.id.button1) as ScaleButton).setOnClickListener(buttonClickListener)
            (getCachedView(R.id.button2) as ScaleButton).setOnClickListener(buttonClickListener)
            (getCachedView(R.id.button3) as ScaleButton).setOnClickListener(buttonClickListener)
            (getCachedView(R.id.button4) as ScaleButton).setOnClickListener(buttonClickListener)
            (getCachedView(R.id.button5) as ScaleButton).setOnClickListener(buttonClickListener)
            (getCachedView(R.id.button6) as ScaleButton).setOnClickListener(buttonClickListener)
            (getCachedView(R.id.button7) as ScaleButton).setOnClickListener(buttonClickListener)
            (getCachedView(R.id.button8) as ScaleButton).setOnClickListener(buttonClickListener)
            (getCachedView(R.id.progressBar) as ProgressBar).max = 60
            // AnticipateOvershootInterpolator makes the buttons pull back slightly, then pass
            // their end point and settle.
            val rightAnim = AnimationUtils.loadAnimation(this, R.anim.fly_in_from_right_buttons)
            rightAnim.interpolator = AnticipateOvershootInterpolator()
            rightAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) { enableAnswerButtons() }
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationStart(animation: Animation) {}
            })
            // Must be assigned before showNextQuestion below, which starts this animation.
            flyInFromRightAnimation = rightAnim
            val topAnim = AnimationUtils.loadAnimation(this, R.anim.fly_in_from_top)
            topAnim.interpolator = AnticipateOvershootInterpolator()
            flyInFromTopAnimation = topAnim
            // Loads the banner into the layout's ad view.
            AdsHelper.loadBannerAd(getCachedView(R.id.adView) as AdView, this)
            val adsHelper = AdsHelper()
            countryNames = adsHelper.getFlagNames(appContext)
            flagResIds = adsHelper.getFlagResourceIds(appContext)
            // flagResIds is indexed with the same positions as countryNames, so both lists need the
            // same length and order.
            flagCount = countryNames.size
            // Every flag is put in the queue once and shuffled, so a game asks each flag at most
            // once, in random order.
            for (i in 0 until flagCount) {
                questionOrder.add(i)
            }
            Collections.shuffle(questionOrder)
            // Rows left over from an earlier game are removed before the first saveRound, so the
            // stored rows describe this game only.
            Delete().from(OneToEight::class.java).execute<OneToEight>()
            // The first question is shown before the timer starts, so the count starts with a
            // question on screen.
            showNextQuestion()
            // A plain thread not tied to the activity lifecycle; it is ended only through
            // elapsedSeconds reaching 60.
            Thread { runTimer() }.start()
            // Glide draws the question background center-cropped with corners rounded by the
            // dimension's pixel radius.
            val radius = appContext.resources.getDimensionPixelSize(R.dimen.question_corner_radius)
            val requestOptions = RequestOptions().centerCrop()
                .transform(CenterCrop(), RoundedCorners(radius))
            Glide.with(appContext)
                .applyDefaultRequestOptions(requestOptions)
                .load(R.drawable.question_background)
                .into(findViewById<ImageView>(R.id.questionImage))
        }

        // Looks a view up once by id and keeps it for later calls
        fun getCachedView(id: Int): View? {
            // An id with no view returns null and is not cached, so a later call searches again;
            // the callers' non-null casts throw on null.
            var view = viewCache[id]
            if (view == null) {
                view = findViewById<View>(id)
                if (view != null) {
                    viewCache[id] = view
                } else {
                    return null
                }
            }
            return view
        }

        // Picks the button (1 to 8) that shows the right answer
        fun pickRandomButton(): Int {
            var picked: Int
            do {
                // Math.random() is in [0, 1), so this gives 0 to 99; anything outside 1 to 8 is
                // redrawn, which leaves each button equally likely and succeeds in about 8 of
                // every 100 draws, roughly 12.5 draws on average.
                picked = (Math.random() * 100).toInt()
            } while (picked < 1 || picked > 8)
            return picked
        }
}
