/*
 * Runs a timed quiz screen in which the player matches a flag image with its name on one of six
 * buttons. Flags come up in an order that is shuffled once per game. Each flag's name goes on a
 * random button, and the other five buttons get names of other, distinct flags. A background
 * thread counts up to 60 seconds and posts each tick to the main thread, and the game ends at 60
 * or after the last flag, when GameOver opens. Clicks play sounds and recolour buttons. Right and
 * wrong counts are kept in preferences under this mode's key, and each finished question is stored
 * as a OneToSix row. onCreate must build the flag lists and the order before the first
 * loadNextQuestion and the timer start. After a correct click, finishQuestion schedules
 * onDelayElapsed, which loads the next question or ends the countdown.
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

import app.brivelin.AdsHelper
import app.brivelin.ImmersiveActivity
import app.brivelin.PreferenceStore
import app.brivelin.ViewIds

import database.OneToSix

import java.util.ArrayList
import java.util.Collections

import com.bumptech.glide.load.resource.bitmap.CenterCrop

class FlagToNameMedium : ImmersiveActivity() {

    /**
     * Sounds play only when this is 1. onCreate reads it from the settings store, and it is 0
     * (silent) when nothing is stored.
     */
    private var soundEnabled = 0
    /**
     * Holds at most one clip: each click releases the previous player before creating a new one,
     * and onDestroy frees the last.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * correctIndex indexes flagNames and flagResIds for the flag on screen; correctButton is the
     * button number, 1 to 6, that shows its name.
     */
    private var correctIndex = 0
    private var correctButton = 0

    /**
     * Indexes of the five wrong names. loadNextQuestion keeps them distinct from each other and
     * from correctIndex.
     */
    private var choiceIndex2 = 0
    private var choiceIndex3 = 0
    private var choiceIndex4 = 0
    private var choiceIndex5 = 0
    private var choiceIndex6 = 0

    /**
     * Written by the timer thread and read on the main thread; also the progress bar value, from 0
     * up to 60.
     */
    @Volatile private var elapsedSeconds = 0
    /**
     * Set to 1 to end the countdown early; updateTimerView acts on it at the next tick.
     */
    private var advanceNow = 0
    /**
     * Position in questionOrder of the next flag to ask.
     */
    private var questionPosition = 0
    /**
     * Set to 1 by back or destroy; onTimerEnd then neither saves nor opens GameOver.
     */
    private var stopTimer = 0

    /**
     * Mirror the last counts saveScores wrote to preferences.
     */
    private var totalWrongAnswers = 0
    private var totalRightAnswers = 0
    /**
     * Main-looper handler used by the timer thread to reach views and for the pause after a
     * correct answer; onDestroy clears its queue.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * 1 while a wrong pick on that button can still be counted; set back to 1 for every question
     * and to 0 after its first wrong pick.
     */
    private var button1Unanswered = 0
    private var button2Unanswered = 0
    private var button3Unanswered = 0
    private var button4Unanswered = 0
    private var button5Unanswered = 0
    private var button6Unanswered = 0
    /**
     * Cleared per question; when set, finishing the question or running out of time adds one to
     * the wrong count.
     */
    private var hadMistake = 0 // 0: no, 1: yes
    /**
     * True once the current question's row is stored, so the time-out path does not store it a
     * second time.
     */
    private var questionSaved = false
    /**
     * Per-button state stored with the question: 1 untouched, 2 right pick, 3 wrong pick. All six
     * go back to 1 after each save.
     */
    private var buttonState1 = 1
    private var buttonState2 = 1
    private var buttonState3 = 1
    private var buttonState4 = 1
    private var buttonState5 = 1
    private var buttonState6 = 1
    /**
     * flagIndex is the flag shown; slotNIndex is the flag whose name is on button N, both copied
     * into the saved row.
     */
    private var flagIndex = 0
    private var slot1Index = 0
    private var slot2Index = 0
    private var slot3Index = 0
    private var slot4Index = 0
    private var slot5Index = 0
    private var slot6Index = 0
    /**
     * A permutation of 0 until flagCount, shuffled once in onCreate.
     */
    private var questionOrder = ArrayList<Int>()
    /**
     * Number of questions loaded so far; onDelayElapsed compares it with flagCount.
     */
    private var answeredCount = 0
    private var flagCount = 0
    /**
     * Both lists are indexed with the same correctIndex, so entry i of each is taken to be the
     * same flag.
     */
    private var flagNames = ArrayList<String>()
    private var flagResIds = ArrayList<Int>()
    private var context: Context = this
    /**
     * Loaded once in onCreate, so any use before onCreate throws; the right-side one re-enables
     * the buttons when it ends.
     */
    private lateinit var flyInFromRightAnimation: Animation
    private lateinit var flyInFromTopAnimation: Animation
    /**
     * One listener for all six buttons, dispatching on the view id.
     */
    private val buttonClickListener = View.OnClickListener { v -> onButtonClicked(v) }

    /**
     * Disables every button first. They stay unclickable until flyInFromRightAnimation ends and
     * its listener calls enableButtons, so a pick cannot land while the buttons fly in.
     */
    private fun animateEntrance() {
        disableButtons()
        findViewById<ImageView>(ViewIds.questionImage).startAnimation(flyInFromTopAnimation)
        findViewById<ImageView>(ViewIds.flagImage).startAnimation(flyInFromTopAnimation)

        findViewById<ScaleButton>(ViewIds.button1).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleButton>(ViewIds.button2).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleButton>(ViewIds.button3).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleButton>(ViewIds.button4).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleButton>(ViewIds.button5).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleButton>(ViewIds.button6).startAnimation(flyInFromRightAnimation)
    }

    private fun onDelayElapsed() {
        // answeredCount counts questions already shown. After the last flag no further question is
        // loaded; advanceNow makes updateTimerView jump elapsedSeconds to 60, which ends the timer
        // loop and leads onTimerEnd to open GameOver.
        if (answeredCount == flagCount) {
            advanceNow = 1
        } else {
            loadNextQuestion()
        }
    }

    /**
     * Passes this mode's preference name as "prefname", the same name saveScores writes the counts
     * under. finish() keeps back navigation from returning to an ended game.
     */
    private fun openGameOver() {
        val i = Intent(applicationContext, GameOver::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        i.putExtra("prefname", Settings.keys.flagToNameMedium)
        startActivity(i)
        finish()
    }


    /**
     * For each button the correct case is checked first. A correct pick locks that button, marks
     * it right (state 2) and calls finishQuestion. A wrong pick counts only while that button is
     * still unanswered, marks it state 3 and sets hadMistake, but leaves the other buttons open so
     * the player can keep trying. Example: correctButton 4, taps on 2 then 4 give button 2 state
     * 3, button 4 state 2, and one right plus one wrong count.
     */
    private fun onButtonClicked(v: View) {
        when (v.id) {
            R.id.button1 -> if (correctButton == 1) {
                if (soundEnabled == 1) {
                    // Releasing first keeps a single clip alive. MediaPlayer.create returns null
                    // when it fails, hence the safe call on start.
                    releaseMediaPlayer()
                    mediaPlayer = MediaPlayer.create(this, R.raw.right).also { it?.start() }
                }
                findViewById<ScaleButton>(ViewIds.button1).setBackgroundResource(R.drawable.btnright)
                findViewById<ScaleButton>(ViewIds.button1).isClickable = false
                buttonState1 = 2
                finishQuestion()
            } else if (button1Unanswered == 1) {
                if (soundEnabled == 1) {
                    releaseMediaPlayer()
                    mediaPlayer = MediaPlayer.create(this, R.raw.wrong).also { it?.start() }
                }
                findViewById<ScaleButton>(ViewIds.button1).setBackgroundResource(R.drawable.btnwrong)
                findViewById<ScaleButton>(ViewIds.button1).isClickable = false
                buttonState1 = 3
                hadMistake = 1
                button1Unanswered = 0
            }

            R.id.button2 -> if (correctButton == 2) {
                if (soundEnabled == 1) {
                    releaseMediaPlayer()
                    mediaPlayer = MediaPlayer.create(this, R.raw.right).also { it?.start() }
                }
                findViewById<ScaleButton>(ViewIds.button2).setBackgroundResource(R.drawable.btnright)
                findViewById<ScaleButton>(ViewIds.button2).isClickable = false
                buttonState2 = 2
                finishQuestion()
            } else if (button2Unanswered == 1) {
                if (soundEnabled == 1) {
                    releaseMediaPlayer()
                    mediaPlayer = MediaPlayer.create(this, R.raw.wrong).also { it?.start() }
                }
                findViewById<ScaleButton>(ViewIds.button2).setBackgroundResource(R.drawable.btnwrong)
                findViewById<ScaleButton>(ViewIds.button2).isClickable = false
                buttonState2 = 3
                hadMistake = 1
                button2Unanswered = 0
            }

            R.id.button3 -> if (correctButton == 3) {
                if (soundEnabled == 1) {
                    releaseMediaPlayer()
                    mediaPlayer = MediaPlayer.create(this, R.raw.right).also { it?.start() }
                }
                findViewById<ScaleButton>(ViewIds.button3).setBackgroundResource(R.drawable.btnright)
                findViewById<ScaleButton>(ViewIds.button3).isClickable = false
                buttonState3 = 2
                finishQuestion()
            } else if (button3Unanswered == 1) {
                if (soundEnabled == 1) {
                    releaseMediaPlayer()
                    mediaPlayer = MediaPlayer.create(this, R.raw.wrong).also { it?.start() }
                }
                findViewById<ScaleButton>(ViewIds.button3).setBackgroundResource(R.drawable.btnwrong)
                findViewById<ScaleButton>(ViewIds.button3).isClickable = false
                buttonState3 = 3
                hadMistake = 1
                button3Unanswered = 0
            }

            R.id.button4 -> if (correctButton == 4) {
                if (soundEnabled == 1) {
                    releaseMediaPlayer()
                    mediaPlayer = MediaPlayer.create(this, R.raw.right).also { it?.start() }
                }
                findViewById<ScaleButton>(ViewIds.button4).setBackgroundResource(R.drawable.btnright)
                findViewById<ScaleButton>(ViewIds.button4).isClickable = false
                buttonState4 = 2
                finishQuestion()
            } else if (button4Unanswered == 1) {
                if (soundEnabled == 1) {
                    releaseMediaPlayer()
                    mediaPlayer = MediaPlayer.create(this, R.raw.wrong).also { it?.start() }
                }
                findViewById<ScaleButton>(ViewIds.button4).setBackgroundResource(R.drawable.btnwrong)
                findViewById<ScaleButton>(ViewIds.button4).isClickable = false
                buttonState4 = 3
                hadMistake = 1
                button4Unanswered = 0
            }

            R.id.button5 -> if (correctButton == 5) {
                if (soundEnabled == 1) {
                    releaseMediaPlayer()
                    mediaPlayer = MediaPlayer.create(this, R.raw.right).also { it?.start() }
                }
                findViewById<ScaleButton>(ViewIds.button5).setBackgroundResource(R.drawable.btnright)
                findViewById<ScaleButton>(ViewIds.button5).isClickable = false
                buttonState5 = 2
                finishQuestion()
            } else if (button5Unanswered == 1) {
                if (soundEnabled == 1) {
                    releaseMediaPlayer()
                    mediaPlayer = MediaPlayer.create(this, R.raw.wrong).also { it?.start() }
                }
                findViewById<ScaleButton>(ViewIds.button5).setBackgroundResource(R.drawable.btnwrong)
                findViewById<ScaleButton>(ViewIds.button5).isClickable = false
                buttonState5 = 3
                hadMistake = 1
                button5Unanswered = 0
            }

            R.id.button6 -> if (correctButton == 6) {
                if (soundEnabled == 1) {
                    releaseMediaPlayer()
                    mediaPlayer = MediaPlayer.create(this, R.raw.right).also { it?.start() }
                }
                findViewById<ScaleButton>(ViewIds.button6).setBackgroundResource(R.drawable.btnright)
                findViewById<ScaleButton>(ViewIds.button6).isClickable = false
                buttonState6 = 2
                finishQuestion()
            } else if (button6Unanswered == 1) {
                if (soundEnabled == 1) {
                    releaseMediaPlayer()
                    mediaPlayer = MediaPlayer.create(this, R.raw.wrong).also { it?.start() }
                }
                findViewById<ScaleButton>(ViewIds.button6).setBackgroundResource(R.drawable.btnwrong)
                findViewById<ScaleButton>(ViewIds.button6).isClickable = false
                buttonState6 = 3
                hadMistake = 1
                button6Unanswered = 0
            }
        }
    }

    // Starts the timer
    private fun runTimer() {
        // Runs on the thread started in onCreate, one tick per second: increment, post a view
        // update, sleep. The loop ends after 60 ticks, or sooner when updateTimerView forces
        // elapsedSeconds to 60. onTimerEnd then runs on this same background thread.
        while (elapsedSeconds < 60) {

            elapsedSeconds++

            // Sends message to update the user interface
            mainHandler.post { updateTimerView() }
            try {
                // An interrupted sleep is only logged; the loop keeps counting.
                Thread.sleep(1000) // Sleep for 1000 milliseconds
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        onTimerEnd(stopTimer, totalWrongAnswers)
    }

    // Updates the user interface
    private fun updateTimerView() {
        // Runs on the main thread. With elapsedSeconds 12 and max 60 the text reads "12/60".
        findViewById<ProgressBar>(ViewIds.progressBar).progress = elapsedSeconds
        findViewById<TextView>(ViewIds.timerText).text =
            "$elapsedSeconds" + "/" + findViewById<ProgressBar>(ViewIds.progressBar).max.toString()
        // Forcing 60 after the view is drawn makes the loop's next check fail, so the countdown
        // ends within about one sleep after advanceNow is set.
        if (advanceNow == 1) {
            elapsedSeconds = 60
        }
    }

    // Releases the media player
    private fun releaseMediaPlayer() {
        // The field is nulled after release, so a second call does nothing; both click handling
        // and onDestroy depend on that.
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    // Saves the score of the player
    fun saveScores(wrong: Int, right: Int) {
        // The right count is checked first, so (1, 1) counts only a right answer. Each count is
        // read from preferences (default 0), increased by one and written back under this mode's
        // name; for example, a stored score of 4 becomes 5. Passing (0, 0) resets both counts to
        // 0, which onBackPressed uses.
        if (right == 1) {
            totalRightAnswers =
                PreferenceStore.getInt(
                    this,
                    PreferenceStore.keyRuntimeScore,
                    0,
                    Settings.keys.flagToNameMedium
                ) + 1
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyRuntimeScore,
                totalRightAnswers,
                Settings.keys.flagToNameMedium
            )
        } else if (wrong == 1) {
            totalWrongAnswers = PreferenceStore.getInt(
                this,
                PreferenceStore.keyWrongCount,
                0,
                Settings.keys.flagToNameMedium
            ) + 1
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyWrongCount,
                totalWrongAnswers,
                Settings.keys.flagToNameMedium
            )
        } else {
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyRuntimeScore,
                0,
                Settings.keys.flagToNameMedium
            )
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyWrongCount,
                0,
                Settings.keys.flagToNameMedium
            )
        }
    }

    // Finishes the question
    fun finishQuestion() {
        // Called only from a correct click. Buttons are locked first so no second click lands
        // during the pause. The right answer is counted, then the row is saved, which resets the
        // states. A question with an earlier mistake then also adds one wrong, so it raises both
        // counts.
        disableButtons()
        saveScores(0, 1)
        saveQuestionState()
        if (hadMistake == 1) {
            saveScores(1, 0)
        }
        // The pause length comes from an integer resource; onDestroy's queue clear drops this post
        // if the screen closes first.
        mainHandler.postDelayed({ onDelayElapsed() }, resources.getInteger(R.integer.correct_button_click_delay).toLong())
    }

    // Saves the state of the question
    fun saveQuestionState() {
        // Stores one OneToSix row per question through the model's save(): the flag shown, the
        // flag named on each button, and each button's state. It must run before the states are
        // reset below.
        val model = OneToSix()
        model.fiName = flagIndex
        model.indexNum1 = slot1Index
        model.indexNum2 = slot2Index
        model.indexNum3 = slot3Index
        model.indexNum4 = slot4Index
        model.indexNum5 = slot5Index
        model.indexNum6 = slot6Index
        model.checkIndex1 = buttonState1
        model.checkIndex2 = buttonState2
        model.checkIndex3 = buttonState3
        model.checkIndex4 = buttonState4
        model.checkIndex5 = buttonState5
        model.checkIndex6 = buttonState6
        model.save()
        questionSaved = true
        // Reset after saving, so the next question's row starts from untouched buttons.
        buttonState1 = 1
        buttonState2 = 1
        buttonState3 = 1
        buttonState4 = 1
        buttonState5 = 1
        buttonState6 = 1
    }

    // Disables the buttons
    fun disableButtons() {
        // With isClickable false, touches on these buttons do not reach buttonClickListener.
        findViewById<ScaleButton>(ViewIds.button1).isClickable = false
        findViewById<ScaleButton>(ViewIds.button2).isClickable = false
        findViewById<ScaleButton>(ViewIds.button3).isClickable = false
        findViewById<ScaleButton>(ViewIds.button4).isClickable = false
        findViewById<ScaleButton>(ViewIds.button5).isClickable = false
        findViewById<ScaleButton>(ViewIds.button6).isClickable = false
    }

    // Enables the buttons
    fun enableButtons() {
        // Called only when the fly-in animation ends, after loadNextQuestion has reset every
        // button, so no button from the last question stays locked.
        findViewById<ScaleButton>(ViewIds.button1).isClickable = true
        findViewById<ScaleButton>(ViewIds.button2).isClickable = true
        findViewById<ScaleButton>(ViewIds.button3).isClickable = true
        findViewById<ScaleButton>(ViewIds.button4).isClickable = true
        findViewById<ScaleButton>(ViewIds.button5).isClickable = true
        findViewById<ScaleButton>(ViewIds.button6).isClickable = true
    }

    // Checks the time
    fun onTimerEnd(stop: Int, wrongAnswers: Int) {
        // stop is 1 only after onBackPressed, which has already reset the scores and deleted the
        // rows, or onDestroy, so nothing is saved and GameOver is not opened.
        if (stop == 1) {
            // This runs on the timer thread, so the interrupt marks that thread, which ends when
            // runTimer returns.
            Thread.currentThread().interrupt()
        } else {
            if (elapsedSeconds >= 60) {
                Thread.currentThread().interrupt()
                // The question on screen when time runs out is stored too, with button states
                // showing any wrong picks made so far, unless finishQuestion has stored it
                // already. This runs on the main thread, with the clicks.
                mainHandler.post {
                    if (!questionSaved) {
                        saveQuestionState()
                        if (hadMistake == 1) {
                            saveScores(1, 0)
                        }
                    }
                    openGameOver()
                }
            }
        }
    }

    // Loads the next question
    fun loadNextQuestion() {
        // While the screen is finishing, no entrance animation is run.
        if (!isFinishing) {
            animateEntrance()
        }
        // Clears the right and wrong colours left by the previous question.
        findViewById<ScaleButton>(ViewIds.button1).setBackgroundResource(R.drawable.main_button_background)
        findViewById<ScaleButton>(ViewIds.button2).setBackgroundResource(R.drawable.main_button_background)
        findViewById<ScaleButton>(ViewIds.button3).setBackgroundResource(R.drawable.main_button_background)
        findViewById<ScaleButton>(ViewIds.button4).setBackgroundResource(R.drawable.main_button_background)
        findViewById<ScaleButton>(ViewIds.button5).setBackgroundResource(R.drawable.main_button_background)
        findViewById<ScaleButton>(ViewIds.button6).setBackgroundResource(R.drawable.main_button_background)
        // Per-question flags start fresh before the new layout is built.
        hadMistake = 0
        questionSaved = false
        button1Unanswered = 1
        button2Unanswered = 1
        button3Unanswered = 1
        button4Unanswered = 1
        button5Unanswered = 1
        button6Unanswered = 1
        // A new shuffle of every flag index, used only as the source of wrong names.
        val randomNumbers = ArrayList<Int>()
        for (i in 0 until flagCount) {
            randomNumbers.add(i)
        }
        Collections.shuffle(randomNumbers)
        correctButton = randomButtonNumber()
        // questionOrder holds 0 until flagCount, shuffled once in onCreate, so each flag is asked
        // once per game. onDelayElapsed stops loading before questionPosition can reach
        // flagCount.
        correctIndex = questionOrder[questionPosition]
        // randomNumbers is a permutation, so its entries never repeat each other. Only
        // correctIndex can clash with a pick, and it can do so at most once. Example: correctIndex
        // 7 and randomNumbers [3, 7, 9, 1, 4, 8, …] give 3, then skip 7 for 9, then 1, 4 and 8.
        // The index i reaches at most 6, so at least seven flags are needed.
        choiceIndex2 = randomNumbers[0]
        var i = 0
        if (correctIndex == choiceIndex2) {
            choiceIndex2 = randomNumbers[1]
            i = 1
        }
        choiceIndex3 = randomNumbers[++i]
        if (correctIndex == choiceIndex3 || choiceIndex2 == choiceIndex3) {
            choiceIndex3 = randomNumbers[++i]
        }
        choiceIndex4 = randomNumbers[++i]
        if (correctIndex == choiceIndex4
            || choiceIndex2 == choiceIndex4
            || choiceIndex3 == choiceIndex4
        ) {
            choiceIndex4 = randomNumbers[++i]
        }
        choiceIndex5 = randomNumbers[++i]
        if (correctIndex == choiceIndex5
            || choiceIndex2 == choiceIndex5
            || choiceIndex3 == choiceIndex5
            || choiceIndex4 == choiceIndex5
        ) {
            choiceIndex5 = randomNumbers[++i]
        }
        choiceIndex6 = randomNumbers[++i]
        if (correctIndex == choiceIndex6
            || choiceIndex2 == choiceIndex6
            || choiceIndex3 == choiceIndex6
            || choiceIndex4 == choiceIndex6
            || choiceIndex5 == choiceIndex6
        ) {
            choiceIndex6 = randomNumbers[++i]
        }
        // The flag is drawn as the image view's background, from the resource id with the same
        // index as its name.
        findViewById<ImageView>(ViewIds.flagImage).setBackgroundResource(flagResIds[correctIndex])
        flagIndex = correctIndex
        // The correct name goes on correctButton, and the wrong names fill the other buttons in
        // order 2 to 6. Example: with correctButton 3, buttons 1 and 2 get choices 2 and 3, and
        // buttons 4 to 6 get choices 4 to 6. The slotN fields record the same mapping for
        // saveQuestionState.
        when (correctButton) {
            1 -> {
                findViewById<ScaleButton>(ViewIds.button1).text = flagNames[correctIndex]
                findViewById<ScaleButton>(ViewIds.button2).text = flagNames[choiceIndex2]
                findViewById<ScaleButton>(ViewIds.button3).text = flagNames[choiceIndex3]
                findViewById<ScaleButton>(ViewIds.button4).text = flagNames[choiceIndex4]
                findViewById<ScaleButton>(ViewIds.button5).text = flagNames[choiceIndex5]
                findViewById<ScaleButton>(ViewIds.button6).text = flagNames[choiceIndex6]
                slot1Index = correctIndex
                slot2Index = choiceIndex2
                slot3Index = choiceIndex3
                slot4Index = choiceIndex4
                slot5Index = choiceIndex5
                slot6Index = choiceIndex6
            }

            2 -> {
                findViewById<ScaleButton>(ViewIds.button1).text = flagNames[choiceIndex2]
                findViewById<ScaleButton>(ViewIds.button2).text = flagNames[correctIndex]
                findViewById<ScaleButton>(ViewIds.button3).text = flagNames[choiceIndex3]
                findViewById<ScaleButton>(ViewIds.button4).text = flagNames[choiceIndex4]
                findViewById<ScaleButton>(ViewIds.button5).text = flagNames[choiceIndex5]
                findViewById<ScaleButton>(ViewIds.button6).text = flagNames[choiceIndex6]
                slot1Index = choiceIndex2
                slot2Index = correctIndex
                slot3Index = choiceIndex3
                slot4Index = choiceIndex4
                slot5Index = choiceIndex5
                slot6Index = choiceIndex6
            }

            3 -> {
                findViewById<ScaleButton>(ViewIds.button1).text = flagNames[choiceIndex2]
                findViewById<ScaleButton>(ViewIds.button2).text = flagNames[choiceIndex3]
                findViewById<ScaleButton>(ViewIds.button3).text = flagNames[correctIndex]
                findViewById<ScaleButton>(ViewIds.button4).text = flagNames[choiceIndex4]
                findViewById<ScaleButton>(ViewIds.button5).text = flagNames[choiceIndex5]
                findViewById<ScaleButton>(ViewIds.button6).text = flagNames[choiceIndex6]
                slot1Index = choiceIndex2
                slot2Index = choiceIndex3
                slot3Index = correctIndex
                slot4Index = choiceIndex4
                slot5Index = choiceIndex5
                slot6Index = choiceIndex6
            }

            4 -> {
                findViewById<ScaleButton>(ViewIds.button1).text = flagNames[choiceIndex2]
                findViewById<ScaleButton>(ViewIds.button2).text = flagNames[choiceIndex3]
                findViewById<ScaleButton>(ViewIds.button3).text = flagNames[choiceIndex4]
                findViewById<ScaleButton>(ViewIds.button4).text = flagNames[correctIndex]
                findViewById<ScaleButton>(ViewIds.button5).text = flagNames[choiceIndex5]
                findViewById<ScaleButton>(ViewIds.button6).text = flagNames[choiceIndex6]
                slot1Index = choiceIndex2
                slot2Index = choiceIndex3
                slot3Index = choiceIndex4
                slot4Index = correctIndex
                slot5Index = choiceIndex5
                slot6Index = choiceIndex6
            }

            5 -> {
                findViewById<ScaleButton>(ViewIds.button1).text = flagNames[choiceIndex2]
                findViewById<ScaleButton>(ViewIds.button2).text = flagNames[choiceIndex3]
                findViewById<ScaleButton>(ViewIds.button3).text = flagNames[choiceIndex4]
                findViewById<ScaleButton>(ViewIds.button4).text = flagNames[choiceIndex5]
                findViewById<ScaleButton>(ViewIds.button5).text = flagNames[correctIndex]
                findViewById<ScaleButton>(ViewIds.button6).text = flagNames[choiceIndex6]
                slot1Index = choiceIndex2
                slot2Index = choiceIndex3
                slot3Index = choiceIndex4
                slot4Index = choiceIndex5
                slot5Index = correctIndex
                slot6Index = choiceIndex6
            }

            6 -> {
                findViewById<ScaleButton>(ViewIds.button1).text = flagNames[choiceIndex2]
                findViewById<ScaleButton>(ViewIds.button2).text = flagNames[choiceIndex3]
                findViewById<ScaleButton>(ViewIds.button3).text = flagNames[choiceIndex4]
                findViewById<ScaleButton>(ViewIds.button4).text = flagNames[choiceIndex5]
                findViewById<ScaleButton>(ViewIds.button5).text = flagNames[choiceIndex6]
                findViewById<ScaleButton>(ViewIds.button6).text = flagNames[correctIndex]
                slot1Index = choiceIndex2
                slot2Index = choiceIndex3
                slot3Index = choiceIndex4
                slot4Index = choiceIndex5
                slot5Index = choiceIndex6
                slot6Index = correctIndex
            }
        }
        // Both counters advance once per loaded question, so they stay equal.
        ++questionPosition
        ++answeredCount
    }



    @Suppress("DEPRECATION")
    public override fun onBackPressed() {
        // Setting both flags ends the timer loop within about a second and makes onTimerEnd skip
        // GameOver.
        advanceNow = 1
        stopTimer = 1
        // Counts reset to 0 and every OneToSix row is deleted, so a game left by back leaves no
        // stored results. finish() closes the screen without calling super.
        saveScores(0, 0)
        Delete().from(OneToSix::class.java).execute<OneToSix>()
        finish()
    }

    // Stops the timer thread of a screen closed other than by back, and frees the last sound.
    override fun onDestroy() {
        advanceNow = 1
        stopTimer = 1
        // Drops pending timer updates, the delayed next question and any posted time-out save, so
        // none reaches views after destroy.
        mainHandler.removeCallbacksAndMessages(null)
        releaseMediaPlayer()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gameplay_flag_to_name_medium)
        // Hardware volume keys adjust the music stream while this screen is shown.
        volumeControlStream = AudioManager.STREAM_MUSIC
        // The sound switch is read from the settings store, not from this mode's store.
        soundEnabled = PreferenceStore.getInt(
            this,
            PreferenceStore.keySound,
            0,
            Settings.keys.settingsTag
        )
        AdsHelper.loadBannerAd(findViewById<AdView>(ViewIds.adView), this)
        findViewById<ScaleButton>(ViewIds.button1).setOnClickListener(buttonClickListener)
        findViewById<ScaleButton>(ViewIds.button2).setOnClickListener(buttonClickListener)
        findViewById<ScaleButton>(ViewIds.button3).setOnClickListener(buttonClickListener)
        findViewById<ScaleButton>(ViewIds.button4).setOnClickListener(buttonClickListener)
        findViewById<ScaleButton>(ViewIds.button5).setOnClickListener(buttonClickListener)
        findViewById<ScaleButton>(ViewIds.button6).setOnClickListener(buttonClickListener)

        // Matches the 60-tick bound in runTimer and the right side of the timer text.
        findViewById<ProgressBar>(ViewIds.progressBar).max = 60
        flyInFromRightAnimation =
            AnimationUtils.loadAnimation(this, R.anim.fly_in_from_right_buttons).also {
                it.interpolator = AnticipateOvershootInterpolator()
                it.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        enableButtons()
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationStart(animation: Animation) {}
                })
            }
        flyInFromTopAnimation =
            AnimationUtils.loadAnimation(this, R.anim.fly_in_from_top).also {
                it.interpolator = AnticipateOvershootInterpolator()
            }

        // flagCount comes from the names list, and every index used later is below it.
        val adsHelper = AdsHelper()
        flagNames = adsHelper.getFlagNames(context)
        flagResIds = adsHelper.getFlagResourceIds(context)
        flagCount = flagNames.size
        for (i in 0 until flagCount) {
            questionOrder.add(i)
        }
        Collections.shuffle(questionOrder)
        // Rows are cleared before the first question, so the table holds only this game's
        // questions.
        Delete().from(OneToSix::class.java).execute<OneToSix>()
        // The lists and order must exist before this call. The timer starts after it, so counting
        // begins with a question on screen.
        loadNextQuestion()

        // A plain thread not bound to the lifecycle; it ends only through elapsedSeconds reaching
        // 60, which stopTimer and advanceNow steer.
        Thread { runTimer() }.start()

        // Gets the corner radius
        val radius =  context.resources
            .getDimensionPixelSize(R.dimen.question_corner_radius)

        // Center-crops, then rounds the corners by the dimension radius; the options become
        // defaults for this Glide request manager.
        val requestOptions = RequestOptions()
            .centerCrop()
            .transform(CenterCrop(), RoundedCorners(radius))

// Load the image using Glide
        Glide.with(context)
            .applyDefaultRequestOptions(requestOptions)
            .load(R.drawable.question_background)
            .into(findViewById<ImageView>(R.id.questionImage))
    }

    // Generates a random number between 1 and 6
    // i: random number
    // Returns the random number
    fun randomButtonNumber(): Int {
        var i: Int
        do {
            // Draws values from 0 to 99 and keeps only 1 to 6. Each of those six is equally
            // likely, and a result takes about 100 / 6, so near 17 draws, on average.
            i = (Math.random() * 100).toInt()
        } while (i < 1 || i > 6)
        return i
    }
}
