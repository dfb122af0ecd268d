/*
 * Runs a timed quiz in which a country name is shown and the player picks its flag from six image
 * buttons. onCreate loads parallel lists of names and flag resource ids, shuffles the question
 * order, clears stored OneToSix rows, shows the first question and starts a background thread that
 * counts to 60 seconds. Taps go through onAnswerClicked. A wrong tap marks that button. A right
 * tap locks the buttons, updates the stored right and wrong counts, saves a row for the question
 * and, after a delay, loads the next one. The timer thread and the main thread share
 * secondsElapsed, timeUp and exitRequested. When the count reaches 60, the timer posts a final
 * save to the main thread and opens GameOver.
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

import app.brivelin.AdsHelper
import app.brivelin.ImmersiveActivity
import app.brivelin.PreferenceStore
import app.brivelin.ViewIds

import com.activeandroid.query.Delete
import com.bestappsfree.scaleimagebutton.ScaleImageButton
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdView

import database.OneToSix

import java.util.Collections

class NameToFlagMedium : ImmersiveActivity() {

    /**
     * Views looked up by id. findCachedView fills this lazily, so each button is found once and
     * then reused.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Main-thread handler. The timer thread posts progress updates and the final game-over step
     * through it, and onDestroy clears its pending posts.
     */
    private val uiHandler = Handler(Looper.getMainLooper())

    /**
     * Number of countries loaded in onCreate. It is both the size of the wrong-option pool and the
     * number of questions a full round can ask.
     */
    private var questionCount = 0
    /**
     * Read once in onCreate from the settings preferences. A value of 1 turns on the right and
     * wrong sounds.
     */
    private var soundEnabled = 0
    /**
     * Questions loaded so far, incremented at the end of loadNextQuestion. When it equals
     * questionCount, onCorrectDelayFinished ends the round.
     */
    private var answeredCount = 0
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Index into countryNames and flagIds of the country being asked.
     */
    private var flagPosition = 0
    /**
     * Button number, from 1 to 6, that shows the correct flag. randomButton picks it for each
     * question.
     */
    private var correctButton = 0
    /**
     * optionIndex1 to optionIndex5 hold the country indices of the five wrong flags, in the order
     * they fill the non-correct buttons.
     */
    private var optionIndex1 = 0
    private var optionIndex2 = 0
    private var optionIndex3 = 0
    private var optionIndex4 = 0
    private var optionIndex5 = 0
    /**
     * Volatile because the timer thread increments it while updateProgress and checkGameEnd read
     * it, and may set it, on the main thread.
     */
    @Volatile private var secondsElapsed = 0
    /**
     * Set to 1 to end the round early. The next updateProgress then pushes secondsElapsed to 60,
     * which stops the timer loop.
     */
    private var timeUp = 0
    /**
     * Next index into questionOrder. It advances once per loaded question.
     */
    private var position = 0
    /**
     * Set to 1 once the screen is being left. checkGameEnd then opens no game-over screen.
     */
    private var exitRequested = 0
    /**
     * wrongAnswers and rightAnswers keep the last counts that saveStats wrote to preferences.
     */
    private var wrongAnswers = 0
    private var rightAnswers = 0
    /**
     * buttonOpen1 to buttonOpen6 are 1 while that button can still register a wrong tap. Each one
     * is cleared after a single wrong tap, so later taps replay no sound and change no state.
     * loadNextQuestion sets them all back to 1.
     */
    private var buttonOpen1 = 0
    private var buttonOpen2 = 0
    private var buttonOpen3 = 0
    private var buttonOpen4 = 0
    private var buttonOpen5 = 0
    private var buttonOpen6 = 0
    /**
     * 1 once any wrong button was tapped on the current question, so that question adds at most
     * one to the wrong count.
     */
    private var wrongAnswered = 0
    /**
     * True once the current question's row has been stored. It keeps checkGameEnd from storing the
     * row a second time.
     */
    private var questionSaved = false
    // 1 = untouched, 2 = answered right, 3 = answered wrong
    private var buttonState1 = 1
    private var buttonState2 = 1
    private var buttonState3 = 1
    private var buttonState4 = 1
    private var buttonState5 = 1
    private var buttonState6 = 1
    /**
     * Country index written to the row as fiName.
     */
    private var currentFlag = 0
    /**
     * savedFlag1 to savedFlag6 hold the flag index shown on each button, in button order, so the
     * stored row can rebuild the six choices.
     */
    private var savedFlag1 = 0
    private var savedFlag2 = 0
    private var savedFlag3 = 0
    private var savedFlag4 = 0
    private var savedFlag5 = 0
    private var savedFlag6 = 0
    /**
     * The right-side animation also re-enables the buttons when it ends. Its listener is set in
     * onCreate.
     */
    private lateinit var flyInFromRightAnimation: Animation
    private lateinit var flyInFromTopAnimation: Animation
    /**
     * A shuffled permutation of 0 until questionCount. Questions are asked in this order.
     */
    private val questionOrder = ArrayList<Int>()
    /**
     * countryNames and flagIds are parallel: the same index gives a country's name and its flag
     * drawable.
     */
    private var countryNames = ArrayList<String>()
    private var flagIds = ArrayList<Int>()
    private val context: Context = this
    /**
     * One listener is shared by all six buttons. onAnswerClicked tells them apart by view id.
     */
    private val clickListener = View.OnClickListener { v ->
        onAnswerClicked(v)
    }

    /**
     * Buttons are disabled before the fly-in and re-enabled by the animation listener at its end,
     * so taps made while the buttons are moving are ignored. The same Animation object drives all
     * six buttons.
     */
    private fun flyInButtons() {
        disableButtons()
        (findCachedView(ViewIds.questionImage) as ImageView).startAnimation(flyInFromTopAnimation)
        (findCachedView(ViewIds.questionText) as TextView).startAnimation(flyInFromTopAnimation)
        (findCachedView(ViewIds.imageButton1) as ScaleImageButton).startAnimation(flyInFromRightAnimation)
        (findCachedView(ViewIds.imageButton2) as ScaleImageButton).startAnimation(flyInFromRightAnimation)
        (findCachedView(ViewIds.imageButton3) as ScaleImageButton).startAnimation(flyInFromRightAnimation)
        (findCachedView(ViewIds.imageButton4) as ScaleImageButton).startAnimation(flyInFromRightAnimation)
        (findCachedView(ViewIds.imageButton5) as ScaleImageButton).startAnimation(flyInFromRightAnimation)
        (findCachedView(ViewIds.imageButton6) as ScaleImageButton).startAnimation(flyInFromRightAnimation)
    }

    /**
     * Runs after the delay that follows a right answer. Example: with 200 countries, after the
     * 200th question answeredCount is 200, so no further load happens. timeUp is set instead, and
     * the next timer tick ends the round.
     */
    private fun onCorrectDelayFinished() {
        if (answeredCount == questionCount) {
            timeUp = 1
        } else {
            loadNextQuestion()
        }
    }

    /**
     * The extra tells GameOver which preference set holds this mode's scores. CLEAR_TOP together
     * with finish leaves the quiz screen off the back stack.
     */
    private fun goToGameOver() {
        val intent = Intent(applicationContext, GameOver::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("prefname", Settings.keys.nameToFlagMedium)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Each of the six branches follows the same pattern. Tapping the correct button records state
     * 2 and hands off to onCorrectAnswer. Tapping any other button that is still open records
     * state 3, marks the question as having a wrong tap and closes that button. Tapping a closed
     * wrong button does nothing.
     */
    private fun onAnswerClicked(view: View) {
        when (view.id) {
            R.id.imageButton1 -> {
                if (correctButton == 1) {
                    if (soundEnabled == 1) {
                        // Any earlier sound is stopped and freed first, so at most one MediaPlayer
                        // exists at a time.
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        mediaPlayer?.start()
                    }
                    (findCachedView(ViewIds.imageButton1) as ScaleImageButton).setBackgroundResource(R.drawable.right_image_background)
                    buttonState1 = 2
                    onCorrectAnswer()
                } else if (buttonOpen1 == 1) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        mediaPlayer?.start()
                    }
                    (findCachedView(ViewIds.imageButton1) as ScaleImageButton).setBackgroundResource(R.drawable.wrong_image_background)
                    buttonState1 = 3
                    // This only flags the wrong tap. The wrong count is added once, either in
                    // onCorrectAnswer or in checkGameEnd.
                    wrongAnswered = 1
                    buttonOpen1 = 0
                }
            }
            R.id.imageButton2 -> {
                if (correctButton == 2) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        mediaPlayer?.start()
                    }
                    (findCachedView(ViewIds.imageButton2) as ScaleImageButton).setBackgroundResource(R.drawable.right_image_background)
                    buttonState2 = 2
                    onCorrectAnswer()
                } else if (buttonOpen2 == 1) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        mediaPlayer?.start()
                    }
                    (findCachedView(ViewIds.imageButton2) as ScaleImageButton).setBackgroundResource(R.drawable.wrong_image_background)
                    buttonState2 = 3
                    wrongAnswered = 1
                    buttonOpen2 = 0
                }
            }
            R.id.imageButton3 -> {
                if (correctButton == 3) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        mediaPlayer?.start()
                    }
                    (findCachedView(ViewIds.imageButton3) as ScaleImageButton).setBackgroundResource(R.drawable.right_image_background)
                    buttonState3 = 2
                    onCorrectAnswer()
                } else if (buttonOpen3 == 1) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        mediaPlayer?.start()
                    }
                    (findCachedView(ViewIds.imageButton3) as ScaleImageButton).setBackgroundResource(R.drawable.wrong_image_background)
                    buttonState3 = 3
                    wrongAnswered = 1
                    buttonOpen3 = 0
                }
            }
            R.id.imageButton4 -> {
                if (correctButton == 4) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        mediaPlayer?.start()
                    }
                    (findCachedView(ViewIds.imageButton4) as ScaleImageButton).setBackgroundResource(R.drawable.right_image_background)
                    buttonState4 = 2
                    onCorrectAnswer()
                } else if (buttonOpen4 == 1) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        mediaPlayer?.start()
                    }
                    (findCachedView(ViewIds.imageButton4) as ScaleImageButton).setBackgroundResource(R.drawable.wrong_image_background)
                    buttonState4 = 3
                    wrongAnswered = 1
                    buttonOpen4 = 0
                }
            }
            R.id.imageButton5 -> {
                if (correctButton == 5) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        mediaPlayer?.start()
                    }
                    (findCachedView(ViewIds.imageButton5) as ScaleImageButton).setBackgroundResource(R.drawable.right_image_background)
                    buttonState5 = 2
                    onCorrectAnswer()
                } else if (buttonOpen5 == 1) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        mediaPlayer?.start()
                    }
                    (findCachedView(ViewIds.imageButton5) as ScaleImageButton).setBackgroundResource(R.drawable.wrong_image_background)
                    buttonState5 = 3
                    wrongAnswered = 1
                    buttonOpen5 = 0
                }
            }
            R.id.imageButton6 -> {
                if (correctButton == 6) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        mediaPlayer?.start()
                    }
                    (findCachedView(ViewIds.imageButton6) as ScaleImageButton).setBackgroundResource(R.drawable.right_image_background)
                    buttonState6 = 2
                    onCorrectAnswer()
                } else if (buttonOpen6 == 1) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        mediaPlayer?.start()
                    }
                    (findCachedView(ViewIds.imageButton6) as ScaleImageButton).setBackgroundResource(R.drawable.wrong_image_background)
                    buttonState6 = 3
                    wrongAnswered = 1
                    buttonOpen6 = 0
                }
            }
        }
    }

    /**
     * Runs on the background thread started in onCreate. Each pass adds one second, posts a UI
     * update and sleeps for one second, so an untouched round lasts about 60 passes. The limit
     * matches the progress bar maximum set in onCreate. An interrupt during the sleep is only
     * printed, and the loop keeps counting.
     */
    private fun runTimer() {
        while (secondsElapsed < 60) {
            secondsElapsed++
            uiHandler.post {
                updateProgress()
            }
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        // exitRequested is read here, when the loop ends. A back press or destroy that happened
        // during the round therefore suppresses game over.
        checkGameEnd(exitRequested, wrongAnswers)
    }

    /**
     * Runs on the main thread through uiHandler. Example: after 12 ticks the bar is at 12 and the
     * text reads "12/60".
     */
    private fun updateProgress() {
        (findCachedView(ViewIds.progressBar) as ProgressBar).progress = secondsElapsed
        (findCachedView(ViewIds.progressText) as TextView).text = "$secondsElapsed/${(findCachedView(ViewIds.progressBar) as ProgressBar).max}"
        // This is how timeUp reaches the timer thread. Setting the count to 60 makes the loop
        // condition fail after the current sleep.
        if (timeUp == 1) {
            secondsElapsed = 60
        }
    }

    /**
     * Stops and frees the current player and drops the reference. It is safe to call when nothing
     * is playing.
     */
    private fun releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    /**
     * Three modes. (0, 1) adds one to the stored right count. (1, 0) adds one to the stored wrong
     * count. (0, 0) resets both to 0. rightFlag is checked first, so (1, 1) counts only a right
     * answer. Each increment reads the stored value rather than the field. Example: a stored score
     * of 4 becomes 5, and 5 is also kept in rightAnswers.
     */
    fun saveStats(wrongFlag: Int, rightFlag: Int) {
        if (rightFlag == 1) {
            rightAnswers = PreferenceStore.getInt(
                this,
                PreferenceStore.keyRuntimeScore,
                0,
                Settings.keys.nameToFlagMedium
            ) + 1
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyRuntimeScore,
                rightAnswers,
                Settings.keys.nameToFlagMedium
            )
        } else if (wrongFlag == 1) {
            wrongAnswers = PreferenceStore.getInt(
                this,
                PreferenceStore.keyWrongCount,
                0,
                Settings.keys.nameToFlagMedium
            ) + 1
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyWrongCount,
                wrongAnswers,
                Settings.keys.nameToFlagMedium
            )
        } else {
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyRuntimeScore,
                0,
                Settings.keys.nameToFlagMedium
            )
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyWrongCount,
                0,
                Settings.keys.nameToFlagMedium
            )
        }
    }

    /**
     * Buttons are locked first so no further taps land on this question. The right count is saved,
     * the row is stored, and one wrong count is added if a wrong button was tapped earlier. The
     * row is saved before the delay, so questionSaved is already true if the timer ends during the
     * wait.
     */
    fun onCorrectAnswer() {
        disableButtons()
        saveStats(0, 1)
        saveQuestion()
        if (wrongAnswered == 1) {
            saveStats(1, 0)
        }
        uiHandler.postDelayed(
            {
                onCorrectDelayFinished()
            },
            resources.getInteger(R.integer.correct_button_click_delay).toLong()
        )
    }

    /**
     * Builds a OneToSix row from the asked country, the six shown flag indices and the six button
     * states, then saves it. The states are reset to 1 afterwards, so the next question starts
     * with every button untouched.
     */
    fun saveQuestion() {
        val question = OneToSix().apply {
            fiName = currentFlag
            indexNum1 = savedFlag1
            indexNum2 = savedFlag2
            indexNum3 = savedFlag3
            indexNum4 = savedFlag4
            indexNum5 = savedFlag5
            indexNum6 = savedFlag6
            checkIndex1 = buttonState1
            checkIndex2 = buttonState2
            checkIndex3 = buttonState3
            checkIndex4 = buttonState4
            checkIndex5 = buttonState5
            checkIndex6 = buttonState6
        }
        question.save()
        questionSaved = true
        buttonState1 = 1
        buttonState2 = 1
        buttonState3 = 1
        buttonState4 = 1
        buttonState5 = 1
        buttonState6 = 1
    }

    /**
     * Called before every fly-in and after a right answer.
     */
    fun disableButtons() {
        (findCachedView(ViewIds.imageButton1) as ScaleImageButton).isClickable = false
        (findCachedView(ViewIds.imageButton2) as ScaleImageButton).isClickable = false
        (findCachedView(ViewIds.imageButton3) as ScaleImageButton).isClickable = false
        (findCachedView(ViewIds.imageButton4) as ScaleImageButton).isClickable = false
        (findCachedView(ViewIds.imageButton5) as ScaleImageButton).isClickable = false
        (findCachedView(ViewIds.imageButton6) as ScaleImageButton).isClickable = false
    }

    /**
     * Called only from the end of the right-side fly-in animation.
     */
    fun enableButtons() {
        (findCachedView(ViewIds.imageButton1) as ScaleImageButton).isClickable = true
        (findCachedView(ViewIds.imageButton2) as ScaleImageButton).isClickable = true
        (findCachedView(ViewIds.imageButton3) as ScaleImageButton).isClickable = true
        (findCachedView(ViewIds.imageButton4) as ScaleImageButton).isClickable = true
        (findCachedView(ViewIds.imageButton5) as ScaleImageButton).isClickable = true
        (findCachedView(ViewIds.imageButton6) as ScaleImageButton).isClickable = true
    }

    /**
     * Called from the timer thread after its loop ends. When exitFlag is 1, nothing is saved and
     * game over is not opened, because onBackPressed has already reset the stats and closed the
     * screen, or the screen was destroyed.
     */
    fun checkGameEnd(exitFlag: Int, wrongCount: Int) {
        // Interrupting the current thread here only sets its interrupt flag, because the loop has
        // already finished.
        if (exitFlag == 1) {
            Thread.currentThread().interrupt()
        } else if (secondsElapsed >= 60) {
            Thread.currentThread().interrupt()
            // Records the question still on screen with its current button states, and counts one
            // wrong answer if a wrong button was tapped on it, unless onCorrectAnswer has recorded
            // it already. This runs on the main thread, with the taps.
            uiHandler.post {
                if (!questionSaved) {
                    saveQuestion()
                    if (wrongAnswered == 1) {
                        saveStats(1, 0)
                    }
                }
                goToGameOver()
            }
        }
    }

    /**
     * Resets the six buttons to their neutral background and reopens them. It then picks the asked
     * country from questionOrder and five different wrong countries from a freshly shuffled list
     * of all indices. Finally it places the right flag on correctButton and the wrong ones on the
     * other buttons in order. flyInButtons is skipped while the activity is finishing.
     */
    fun loadNextQuestion() {
        if (!isFinishing) {
            flyInButtons()
        }
        (findCachedView(ViewIds.imageButton1) as ScaleImageButton).setBackgroundResource(R.drawable.answer_image_background)
        (findCachedView(ViewIds.imageButton2) as ScaleImageButton).setBackgroundResource(R.drawable.answer_image_background)
        (findCachedView(ViewIds.imageButton3) as ScaleImageButton).setBackgroundResource(R.drawable.answer_image_background)
        (findCachedView(ViewIds.imageButton4) as ScaleImageButton).setBackgroundResource(R.drawable.answer_image_background)
        (findCachedView(ViewIds.imageButton5) as ScaleImageButton).setBackgroundResource(R.drawable.answer_image_background)
        (findCachedView(ViewIds.imageButton6) as ScaleImageButton).setBackgroundResource(R.drawable.answer_image_background)
        wrongAnswered = 0
        questionSaved = false
        buttonOpen1 = 1
        buttonOpen2 = 1
        buttonOpen3 = 1
        buttonOpen4 = 1
        buttonOpen5 = 1
        buttonOpen6 = 1
        // All country indices are shuffled on every question, so the wrong options change each
        // time.
        val options = ArrayList<Int>()
        for (i in 0 until questionCount) {
            options.add(i)
        }
        Collections.shuffle(options)
        correctButton = randomButton()
        // position and answeredCount both advance once per question, and onCorrectDelayFinished
        // stops loading when answeredCount reaches questionCount. So position stays below
        // questionOrder.size here and no country is asked twice in one game.
        flagPosition = questionOrder[position]
        // Take the next shuffled indices as wrong options, skipping the correct flag
        optionIndex1 = options[0]
        var index = 0
        // options is a permutation, so the only possible clash is with the asked country, and
        // skipping it uses at most one extra entry. Up to options[6] can be read, so at least
        // seven countries are needed. Example: options [3, 7, 9, 1, 4, 8] with flagPosition 7
        // gives the wrong options 3, 9, 1, 4 and 8.
        if (flagPosition == optionIndex1) {
            optionIndex1 = options[++index]
        }
        optionIndex2 = options[++index]
        if (flagPosition == optionIndex2 || optionIndex1 == optionIndex2) {
            optionIndex2 = options[++index]
        }
        optionIndex3 = options[++index]
        if (flagPosition == optionIndex3 || optionIndex1 == optionIndex3 || optionIndex2 == optionIndex3) {
            optionIndex3 = options[++index]
        }
        optionIndex4 = options[++index]
        if (flagPosition == optionIndex4 || optionIndex1 == optionIndex4 || optionIndex2 == optionIndex4 || optionIndex3 == optionIndex4) {
            optionIndex4 = options[++index]
        }
        optionIndex5 = options[++index]
        if (flagPosition == optionIndex5 || optionIndex1 == optionIndex5 || optionIndex2 == optionIndex5 || optionIndex3 == optionIndex5 || optionIndex4 == optionIndex5) {
            optionIndex5 = options[++index]
        }
        (findCachedView(ViewIds.questionText) as TextView).text = countryNames[flagPosition]
        currentFlag = flagPosition
        // Each branch places the asked flag on the correct button and fills the others with
        // optionIndex1 to optionIndex5 in button order. savedFlag1 to savedFlag6 mirror exactly
        // what each button shows.
        when (correctButton) {
            1 -> {
                (findCachedView(ViewIds.imageButton1) as ScaleImageButton).setImageResource(flagIds[flagPosition])
                (findCachedView(ViewIds.imageButton2) as ScaleImageButton).setImageResource(flagIds[optionIndex1])
                (findCachedView(ViewIds.imageButton3) as ScaleImageButton).setImageResource(flagIds[optionIndex2])
                (findCachedView(ViewIds.imageButton4) as ScaleImageButton).setImageResource(flagIds[optionIndex3])
                (findCachedView(ViewIds.imageButton5) as ScaleImageButton).setImageResource(flagIds[optionIndex4])
                (findCachedView(ViewIds.imageButton6) as ScaleImageButton).setImageResource(flagIds[optionIndex5])
                savedFlag1 = flagPosition
                savedFlag2 = optionIndex1
                savedFlag3 = optionIndex2
                savedFlag4 = optionIndex3
                savedFlag5 = optionIndex4
                savedFlag6 = optionIndex5
            }
            2 -> {
                (findCachedView(ViewIds.imageButton1) as ScaleImageButton).setImageResource(flagIds[optionIndex1])
                (findCachedView(ViewIds.imageButton2) as ScaleImageButton).setImageResource(flagIds[flagPosition])
                (findCachedView(ViewIds.imageButton3) as ScaleImageButton).setImageResource(flagIds[optionIndex2])
                (findCachedView(ViewIds.imageButton4) as ScaleImageButton).setImageResource(flagIds[optionIndex3])
                (findCachedView(ViewIds.imageButton5) as ScaleImageButton).setImageResource(flagIds[optionIndex4])
                (findCachedView(ViewIds.imageButton6) as ScaleImageButton).setImageResource(flagIds[optionIndex5])
                savedFlag1 = optionIndex1
                savedFlag2 = flagPosition
                savedFlag3 = optionIndex2
                savedFlag4 = optionIndex3
                savedFlag5 = optionIndex4
                savedFlag6 = optionIndex5
            }
            3 -> {
                (findCachedView(ViewIds.imageButton1) as ScaleImageButton).setImageResource(flagIds[optionIndex1])
                (findCachedView(ViewIds.imageButton2) as ScaleImageButton).setImageResource(flagIds[optionIndex2])
                (findCachedView(ViewIds.imageButton3) as ScaleImageButton).setImageResource(flagIds[flagPosition])
                (findCachedView(ViewIds.imageButton4) as ScaleImageButton).setImageResource(flagIds[optionIndex3])
                (findCachedView(ViewIds.imageButton5) as ScaleImageButton).setImageResource(flagIds[optionIndex4])
                (findCachedView(ViewIds.imageButton6) as ScaleImageButton).setImageResource(flagIds[optionIndex5])
                savedFlag1 = optionIndex1
                savedFlag2 = optionIndex2
                savedFlag3 = flagPosition
                savedFlag4 = optionIndex3
                savedFlag5 = optionIndex4
                savedFlag6 = optionIndex5
            }
            4 -> {
                (findCachedView(ViewIds.imageButton1) as ScaleImageButton).setImageResource(flagIds[optionIndex1])
                (findCachedView(ViewIds.imageButton2) as ScaleImageButton).setImageResource(flagIds[optionIndex2])
                (findCachedView(ViewIds.imageButton3) as ScaleImageButton).setImageResource(flagIds[optionIndex3])
                (findCachedView(ViewIds.imageButton4) as ScaleImageButton).setImageResource(flagIds[flagPosition])
                (findCachedView(ViewIds.imageButton5) as ScaleImageButton).setImageResource(flagIds[optionIndex4])
                (findCachedView(ViewIds.imageButton6) as ScaleImageButton).setImageResource(flagIds[optionIndex5])
                savedFlag1 = optionIndex1
                savedFlag2 = optionIndex2
                savedFlag3 = optionIndex3
                savedFlag4 = flagPosition
                savedFlag5 = optionIndex4
                savedFlag6 = optionIndex5
            }
            5 -> {
                (findCachedView(ViewIds.imageButton1) as ScaleImageButton).setImageResource(flagIds[optionIndex1])
                (findCachedView(ViewIds.imageButton2) as ScaleImageButton).setImageResource(flagIds[optionIndex2])
                (findCachedView(ViewIds.imageButton3) as ScaleImageButton).setImageResource(flagIds[optionIndex3])
                (findCachedView(ViewIds.imageButton4) as ScaleImageButton).setImageResource(flagIds[optionIndex4])
                (findCachedView(ViewIds.imageButton5) as ScaleImageButton).setImageResource(flagIds[flagPosition])
                (findCachedView(ViewIds.imageButton6) as ScaleImageButton).setImageResource(flagIds[optionIndex5])
                savedFlag1 = optionIndex1
                savedFlag2 = optionIndex2
                savedFlag3 = optionIndex3
                savedFlag4 = optionIndex4
                savedFlag5 = flagPosition
                savedFlag6 = optionIndex5
            }
            6 -> {
                (findCachedView(ViewIds.imageButton1) as ScaleImageButton).setImageResource(flagIds[optionIndex1])
                (findCachedView(ViewIds.imageButton2) as ScaleImageButton).setImageResource(flagIds[optionIndex2])
                (findCachedView(ViewIds.imageButton3) as ScaleImageButton).setImageResource(flagIds[optionIndex3])
                (findCachedView(ViewIds.imageButton4) as ScaleImageButton).setImageResource(flagIds[optionIndex4])
                (findCachedView(ViewIds.imageButton5) as ScaleImageButton).setImageResource(flagIds[optionIndex5])
                (findCachedView(ViewIds.imageButton6) as ScaleImageButton).setImageResource(flagIds[flagPosition])
                savedFlag1 = optionIndex1
                savedFlag2 = optionIndex2
                savedFlag3 = optionIndex3
                savedFlag4 = optionIndex4
                savedFlag5 = optionIndex5
                savedFlag6 = flagPosition
            }
        }
        // Both counters advance once per question, and that keeps the bound on position described
        // above.
        position++
        answeredCount++
    }

    /**
     * timeUp and exitRequested end the timer without opening game over. Both stored counts are
     * reset and every stored question row is deleted, so an abandoned round leaves no results
     * behind.
     */
    override fun onBackPressed() {
        timeUp = 1
        exitRequested = 1
        saveStats(0, 0)
        Delete().from(OneToSix::class.java).execute<OneToSix>()
        finish()
    }

    // Stops the timer thread of a screen closed other than by back, and frees the last sound.
    override fun onDestroy() {
        timeUp = 1
        exitRequested = 1
        // Drops pending progress and game-over posts so none of them runs after the activity is
        // destroyed.
        uiHandler.removeCallbacksAndMessages(null)
        releaseMediaPlayer()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gameplay_name_to_flag_medium)
        // The hardware volume keys adjust the music stream while this screen is shown.
        volumeControlStream = AudioManager.STREAM_MUSIC
        AdsHelper.loadBannerAd((findCachedView(ViewIds.adView) as AdView), this)
        soundEnabled = PreferenceStore.getInt(
            this,
            PreferenceStore.keySound,
            0,
            Settings.keys.settingsTag
        )
        (findCachedView(ViewIds.imageButton1) as ScaleImageButton).setOnClickListener(clickListener)
        (findCachedView(ViewIds.imageButton2) as ScaleImageButton).setOnClickListener(clickListener)
        (findCachedView(ViewIds.imageButton3) as ScaleImageButton).setOnClickListener(clickListener)
        (findCachedView(ViewIds.imageButton4) as ScaleImageButton).setOnClickListener(clickListener)
        (findCachedView(ViewIds.imageButton5) as ScaleImageButton).setOnClickListener(clickListener)
        (findCachedView(ViewIds.imageButton6) as ScaleImageButton).setOnClickListener(clickListener)
        (findCachedView(ViewIds.progressBar) as ProgressBar).max = 60
        flyInFromRightAnimation = AnimationUtils.loadAnimation(this, R.anim.fly_in_from_right_image_buttons)
        flyInFromRightAnimation.interpolator = AnticipateOvershootInterpolator()
        // Buttons stay disabled during the fly-in and become clickable only when it ends.
        flyInFromRightAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                enableButtons()
            }
        })
        flyInFromTopAnimation = AnimationUtils.loadAnimation(this, R.anim.fly_in_from_top)
        flyInFromTopAnimation.interpolator = AnticipateOvershootInterpolator()
        // The same helper supplies the names and the flag ids as parallel lists, and their sizes
        // are assumed to match.
        val flagLoader = AdsHelper()
        countryNames = flagLoader.getFlagNames(context)
        flagIds = flagLoader.getFlagResourceIds(context)
        questionCount = countryNames.size
        // Builds the identity list 0 until questionCount and then shuffles it. Each country is
        // therefore asked at most once per round.
        for (i in 0 until questionCount) {
            questionOrder.add(i)
        }
        Collections.shuffle(questionOrder)
        // Clears rows from any earlier round before the first question is stored.
        Delete().from(OneToSix::class.java).execute<OneToSix>()
        // The first question is shown before the timer starts, so the countdown begins with
        // choices already on screen.
        loadNextQuestion()
        Thread {
            runTimer()
        }.start()
        // Glide crops the question background to fill the view and rounds its corners using a
        // radius from the dimension resources.
        val radius = context.resources.getDimensionPixelSize(R.dimen.question_corner_radius)
        val requestOptions: RequestOptions = RequestOptions().centerCrop().transform(CenterCrop(), RoundedCorners(radius))
        val questionImageView: ImageView = findViewById(R.id.questionImage)
        Glide.with(context)
            .applyDefaultRequestOptions(requestOptions)
            .load(R.drawable.question_background)
            .into(questionImageView)
    }

    /**
     * On a cache miss, the view is looked up and stored only if it was found. A null result is not
     * cached, so the next call tries the lookup again.
     */
    fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View?>(id)?.also { viewCache[id] = it }
    }

    /**
     * Draws whole numbers from 0 to 99 and retries until one falls between 1 and 6, so each button
     * is equally likely. About 6 in 100 draws are accepted, which means roughly 17 draws on
     * average.
     */
    fun randomButton(): Int {
        var current = (Math.random() * 100).toInt()
        while (current < 1 || current > 6) {
            current = (Math.random() * 100).toInt()
        }
        return current
    }
}
