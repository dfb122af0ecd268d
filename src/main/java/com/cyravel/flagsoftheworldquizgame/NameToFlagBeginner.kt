/*
 * Runs a timed quiz round: a country name is shown, and the player taps the matching flag among
 * four image buttons. onCreate loads the names and flag images, shuffles the question order,
 * clears the OneToFour table and starts a background thread that ticks for up to 60 seconds. Each
 * correct tap stores the question's row, raises the scores kept in preferences and, after a delay,
 * shows the next question. Wrong taps only mark their button, and only a correct tap moves on. The
 * round ends when time runs out or the last question is answered, which sets timeUp so the next
 * tick jumps to 60; the countdown then opens GameOver on the main thread unless back or
 * destruction set exitRequested.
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdView
import database.OneToFour
import com.bumptech.glide.load.resource.bitmap.CenterCrop

class NameToFlagBeginner : ImmersiveActivity() {
    /**
     * Number of names loaded in onCreate; questions are asked until questionCount reaches it, and
     * showQuestion reads four entries, so at least four names are needed.
     */
    private var totalQuestions = 0
    /**
     * Read once in onCreate; only the value 1 plays the right and wrong sounds.
     */
    private var soundEnabled = 0
    private var questionCount = 0

    /**
     * Holds at most one sound at a time, because each new sound releases the previous player
     * first.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Index into questionNames and flagImages of the country currently asked.
     */
    private var correctPosition = 0
    /**
     * Button number, 1 to 4, that shows the correct flag for this question.
     */
    private var correctButton = 0
    /**
     * Indexes of the three wrong flags, each different from the others and from correctPosition.
     */
    private var option1Index = 0
    private var option2Index = 0
    private var option3Index = 0

    /**
     * Written by the countdown thread and by updateCountdownUi on the main thread, hence volatile;
     * reaching 60 ends the countdown loop.
     */
    @Volatile private var secondsElapsed = 0
    /**
     * Set to 1 when the round must end early; the next UI tick then forces secondsElapsed to 60.
     */
    private var timeUp = 0

    /**
     * Next index into numberOrder, advanced once per question by showQuestion.
     */
    private var position = 0

    /**
     * A value of 1 tells onCountdownEnded not to store anything or open GameOver.
     */
    private var exitRequested = 0
    /**
     * Last counts written to preferences by updateScores.
     */
    private var wrongAnswers = 0
    private var rightAnswers = 0

    /**
     * Main-thread handler that the countdown thread uses to update views, also used for the delay
     * after a correct answer; onDestroy clears it.
     */
    private val uiHandler = Handler(Looper.getMainLooper())

    /**
     * Per-button outcome stored by saveResults: 1 untouched, 2 correct tap, 3 wrong tap; each is
     * reset to 1 after every save.
     */
    private var button1Result = 1
    private var button2Result = 1
    private var button3Result = 1
    private var button4Result = 1

    /**
     * A value of 1 means a wrong tap on that button still counts; a wrong tap clears it, and
     * showQuestion sets all four back to 1.
     */
    private var firstOpen = 0
    private var secondOpen = 0
    private var thirdOpen = 0
    private var fourthOpen = 0
    /**
     * Set to 1 once any wrong button was tapped for this question; it adds one to the wrong count
     * when the question is stored.
     */
    private var hasWrongAnswer = 0
    /**
     * True once the current question's row is stored, so the end of the round does not store it a
     * second time.
     */
    private var resultsSaved = false

    /**
     * Flag index stored as the row's fiName.
     */
    private var currentFlag = 0

    /**
     * Flag index shown on each button, stored in the row next to that button's result.
     */
    private var slot1Flag = 0
    private var slot2Flag = 0
    private var slot3Flag = 0
    private var slot4Flag = 0

    /**
     * Shuffled permutation of 0 until totalQuestions; walking it with position asks each name at
     * most once per round.
     */
    private val numberOrder = ArrayList<Int>()
    /**
     * The code treats these two lists as matched by index, with flagImages[i] shown as the right
     * answer for questionNames[i].
     */
    private var questionNames = ArrayList<String>()
    private var flagImages = ArrayList<Int>()

    /**
     * Only the button animation has a listener; it re-enables the buttons when it ends.
     */
    private lateinit var flyInFromRightAnimation: Animation
    private lateinit var flyInFromTopAnimation: Animation

    /**
     * Buttons are disabled here and become clickable again only when flyInFromRightAnimation ends.
     */
    private fun startEntryAnimations() {
        disableAnswerButtons()
        findViewById<ImageView>(ViewIds.questionImage).startAnimation(flyInFromTopAnimation)
        findViewById<TextView>(ViewIds.questionText).startAnimation(flyInFromTopAnimation)
        findViewById<ScaleImageButton>(ViewIds.imageButton1).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleImageButton>(ViewIds.imageButton2).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleImageButton>(ViewIds.imageButton3).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleImageButton>(ViewIds.imageButton4).startAnimation(flyInFromRightAnimation)
    }

    /**
     * Runs after the delay that follows a correct tap. Once every name has been asked, it sets
     * timeUp instead of calling showQuestion, which would read numberOrder past its end, and the
     * countdown then finishes the round.
     */
    private fun onCorrectDelayFinished() {
        if (questionCount == totalQuestions) {
            timeUp = 1
        } else {
            showQuestion()
        }
    }

    /**
     * CLEAR_TOP and finish() close this screen; "prefname" tells GameOver which preference name
     * holds this round's scores.
     */
    private fun openGameOver() {
        val intent = Intent(applicationContext, GameOver::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("prefname", Settings.keys.nameToFlagBeginner)
        startActivity(intent)
        finish()
    }

    /**
     * Leaving with back resets both scores to zero and deletes every OneToFour row, so nothing of
     * the round is kept; exitRequested stops the countdown thread from opening GameOver.
     */
    override fun onBackPressed() {
        timeUp = 1
        exitRequested = 1
        updateScores(0, 0)
        Delete().from(OneToFour::class.java).execute<OneToFour>()
        finish()
    }

    // Stops the countdown of a screen closed other than by back, and frees the last sound.
    override fun onDestroy() {
        timeUp = 1
        exitRequested = 1
        uiHandler.removeCallbacksAndMessages(null)
        releaseMediaPlayer()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gameplay_name_to_flag_beginner)
        volumeControlStream = AudioManager.STREAM_MUSIC
        AdsHelper.loadBannerAd(findViewById<AdView>(ViewIds.adView), this)

        // The sound setting is read under the settings preference name and defaults to 0, which
        // means no sound.
        soundEnabled = PreferenceStore.getInt(
            this,
            PreferenceStore.keySound,
            0,
            Settings.keys.settingsTag
        )

        findViewById<ScaleImageButton>(ViewIds.imageButton1).setOnClickListener(answerClickListener)
        findViewById<ScaleImageButton>(ViewIds.imageButton2).setOnClickListener(answerClickListener)
        findViewById<ScaleImageButton>(ViewIds.imageButton3).setOnClickListener(answerClickListener)
        findViewById<ScaleImageButton>(ViewIds.imageButton4).setOnClickListener(answerClickListener)

        // Matches the 60 ticks of runCountdown, one per second.
        findViewById<ProgressBar>(ViewIds.progressBar).max = 60
        flyInFromRightAnimation =
            AnimationUtils.loadAnimation(this, R.anim.fly_in_from_right_image_buttons).apply {
                interpolator = AnticipateOvershootInterpolator()
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) = Unit

                    override fun onAnimationEnd(animation: Animation) {
                        enableAnswerButtons()
                    }

                    override fun onAnimationRepeat(animation: Animation) = Unit
                })
            }
        flyInFromTopAnimation = AnimationUtils.loadAnimation(this, R.anim.fly_in_from_top).apply {
            interpolator = AnticipateOvershootInterpolator()
        }

        val flagLoader = AdsHelper()
        questionNames = flagLoader.getFlagNames(appContext)
        flagImages = flagLoader.getFlagResourceIds(appContext)
        // totalQuestions follows the length of the names list only.
        totalQuestions = questionNames.size
        // Example: 5 names may give numberOrder [3, 0, 4, 1, 2], so the first question asks name
        // 3.
        repeat(totalQuestions) { numberOrder.add(it) }
        numberOrder.shuffle()
        // Clears rows left by an earlier round before the first question can store its own.
        Delete().from(OneToFour::class.java).execute<OneToFour>()
        // The first question is on screen before the timer thread starts.
        showQuestion()

        // The thread is not kept; it stops by itself once secondsElapsed reaches 60.
        Thread { runCountdown() }.start()

        // Loads the question background, cropped to the center and rounded with the radius from
        // the dimen resource.
        val radius = appContext.resources.getDimensionPixelSize(R.dimen.question_corner_radius)
        val requestOptions = RequestOptions().centerCrop().transform(CenterCrop(), RoundedCorners(radius))
        Glide.with(appContext)
            .applyDefaultRequestOptions(requestOptions)
            .load(R.drawable.question_background)
            .into(findViewById<ImageView>(R.id.questionImage))
    }

    private val answerClickListener = View.OnClickListener { view -> onAnswerClicked(view) }

    /**
     * All four buttons follow the same pattern. A correct tap plays the right sound, marks the
     * button 2 and calls loadNextQuestion. A wrong tap counts only while that button's open flag
     * is 1: it plays the wrong sound, marks the button 3, sets hasWrongAnswer and clears the flag,
     * so tapping the same wrong button again does nothing. Example: with the flag on button 3,
     * taps on 1, 1 and 3 leave results 3, 1, 2, 1.
     */
    private fun onAnswerClicked(view: View) {
        when (view.id) {
            R.id.imageButton1 -> {
                if (correctButton == 1) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        mediaPlayer?.start()
                    }
                    findViewById<ScaleImageButton>(ViewIds.imageButton1).setBackgroundResource(
                        R.drawable.right_image_background
                    )
                    button1Result = 2
                    loadNextQuestion()
                } else if (firstOpen == 1) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        mediaPlayer?.start()
                    }
                    findViewById<ScaleImageButton>(ViewIds.imageButton1).setBackgroundResource(
                        R.drawable.wrong_image_background
                    )
                    button1Result = 3
                    hasWrongAnswer = 1
                    firstOpen = 0
                }
            }

            R.id.imageButton2 -> {
                if (correctButton == 2) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        mediaPlayer?.start()
                    }
                    findViewById<ScaleImageButton>(ViewIds.imageButton2).setBackgroundResource(
                        R.drawable.right_image_background
                    )
                    button2Result = 2
                    loadNextQuestion()
                } else if (secondOpen == 1) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        mediaPlayer?.start()
                    }
                    findViewById<ScaleImageButton>(ViewIds.imageButton2).setBackgroundResource(
                        R.drawable.wrong_image_background
                    )
                    button2Result = 3
                    hasWrongAnswer = 1
                    secondOpen = 0
                }
            }

            R.id.imageButton3 -> {
                if (correctButton == 3) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        mediaPlayer?.start()
                    }
                    findViewById<ScaleImageButton>(ViewIds.imageButton3).setBackgroundResource(
                        R.drawable.right_image_background
                    )
                    button3Result = 2
                    loadNextQuestion()
                } else if (thirdOpen == 1) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        mediaPlayer?.start()
                    }
                    findViewById<ScaleImageButton>(ViewIds.imageButton3).setBackgroundResource(
                        R.drawable.wrong_image_background
                    )
                    button3Result = 3
                    hasWrongAnswer = 1
                    thirdOpen = 0
                }
            }

            R.id.imageButton4 -> {
                if (correctButton == 4) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        mediaPlayer?.start()
                    }
                    findViewById<ScaleImageButton>(ViewIds.imageButton4).setBackgroundResource(
                        R.drawable.right_image_background
                    )
                    button4Result = 2
                    loadNextQuestion()
                } else if (fourthOpen == 1) {
                    if (soundEnabled == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        mediaPlayer?.start()
                    }
                    findViewById<ScaleImageButton>(ViewIds.imageButton4).setBackgroundResource(
                        R.drawable.wrong_image_background
                    )
                    button4Result = 3
                    hasWrongAnswer = 1
                    fourthOpen = 0
                }
            }
        }
    }

    // Runs on a background thread: ticks once a second for up to 60 seconds
    private fun runCountdown() {
        // Each pass posts a UI update and then sleeps a second; the loop also ends early once
        // updateCountdownUi forces 60 after timeUp is set.
        while (secondsElapsed < 60) {
            secondsElapsed++
            uiHandler.post { updateCountdownUi() }
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        // Runs on this background thread after the loop; exitRequested is read only now, so a back
        // press at any time during the round suppresses GameOver.
        onCountdownEnded(exitRequested, wrongAnswers)
    }

    /**
     * Shows the elapsed seconds against the bar's maximum, for example "12/60".
     */
    private fun updateCountdownUi() {
        val progressBar = findViewById<ProgressBar>(ViewIds.progressBar)
        progressBar.progress = secondsElapsed
        val timerText = findViewById<TextView>(ViewIds.timerText)
        timerText.text = "$secondsElapsed/${progressBar.max}"

        // Skip straight to the end of the countdown once the round is over
        if (timeUp == 1) {
            // The countdown thread sees 60 on its next check after its current sleep, so the round
            // ends within about a second.
            secondsElapsed = 60
        }
    }

    /**
     * Does nothing when no player exists; otherwise the old sound is stopped and freed before a
     * new one is created.
     */
    private fun releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    /**
     * rightFlag takes precedence. (x, 1) adds one to the runtime score, (1, 0) adds one to the
     * wrong count, and (0, 0) resets both to zero. Each count is read from and written to the
     * preferences under the name-to-flag-beginner name, the same name GameOver receives as
     * "prefname".
     */
    fun updateScores(wrongFlag: Int, rightFlag: Int) {
        // Each call rereads the stored count and adds one, so counts build up in preferences over
        // the round. Example: with a stored score of 4, updateScores(0, 1) stores 5 and keeps 5 in
        // rightAnswers.
        if (rightFlag == 1) {
            rightAnswers = PreferenceStore.getInt(
                this,
                PreferenceStore.keyRuntimeScore,
                0,
                Settings.keys.nameToFlagBeginner
            ) + 1
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyRuntimeScore,
                rightAnswers,
                Settings.keys.nameToFlagBeginner
            )
        } else if (wrongFlag == 1) {
            wrongAnswers = PreferenceStore.getInt(
                this,
                PreferenceStore.keyWrongCount,
                0,
                Settings.keys.nameToFlagBeginner
            ) + 1
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyWrongCount,
                wrongAnswers,
                Settings.keys.nameToFlagBeginner
            )
        } else {
            // Reached only with (0, 0) as the arguments in the shown calls, which come from the
            // back press.
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyRuntimeScore,
                0,
                Settings.keys.nameToFlagBeginner
            )
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyWrongCount,
                0,
                Settings.keys.nameToFlagBeginner
            )
        }
    }

    /**
     * Buttons are locked first, then the row is stored with the button results, then the score
     * rises by one, and the wrong count also rises by one if a wrong tap came first. So a question
     * solved after one or more misses counts once in each. The next step runs after the
     * correct_button_click_delay integer resource.
     */
    fun loadNextQuestion() {
        disableAnswerButtons()
        saveResults()
        updateScores(0, 1)

        if (hasWrongAnswer == 1) {
            updateScores(1, 0)
        }

        uiHandler.postDelayed(
            { onCorrectDelayFinished() },
            resources.getInteger(R.integer.correct_button_click_delay).toLong()
        )
    }

    /**
     * Writes one row per question: the asked flag, the flag on each button and each button's
     * result. resultsSaved then tells onCountdownEnded the question is already stored.
     */
    fun saveResults() {
        val row = OneToFour()
        row.fiName = currentFlag
        row.indexNum1 = slot1Flag
        row.indexNum2 = slot2Flag
        row.indexNum3 = slot3Flag
        row.indexNum4 = slot4Flag
        row.checkIndex1 = button1Result
        row.checkIndex2 = button2Result
        row.checkIndex3 = button3Result
        row.checkIndex4 = button4Result
        row.save()
        resultsSaved = true

        button1Result = 1
        button2Result = 1
        button3Result = 1
        button4Result = 1
    }

    /**
     * Toggled around each entry animation and after a correct tap, so no second answer is taken
     * during the delay.
     */
    fun disableAnswerButtons() {
        findViewById<ScaleImageButton>(ViewIds.imageButton1).isClickable = false
        findViewById<ScaleImageButton>(ViewIds.imageButton2).isClickable = false
        findViewById<ScaleImageButton>(ViewIds.imageButton3).isClickable = false
        findViewById<ScaleImageButton>(ViewIds.imageButton4).isClickable = false
    }

    fun enableAnswerButtons() {
        findViewById<ScaleImageButton>(ViewIds.imageButton1).isClickable = true
        findViewById<ScaleImageButton>(ViewIds.imageButton2).isClickable = true
        findViewById<ScaleImageButton>(ViewIds.imageButton3).isClickable = true
        findViewById<ScaleImageButton>(ViewIds.imageButton4).isClickable = true
    }

    /**
     * exitFlag 1 means the player left with back or the screen was destroyed, so nothing is saved
     * and GameOver is not opened. Otherwise the round ends only when secondsElapsed reaches 60,
     * either because the timer ran out or because timeUp forced it.
     */
    fun onCountdownEnded(exitFlag: Int, wrongCount: Int) {
        if (exitFlag == 1) {
            Thread.currentThread().interrupt()
        } else if (secondsElapsed >= 60) {
            Thread.currentThread().interrupt()
            // Stores the question still on screen with its button results before the scores are
            // handed to GameOver, unless loadNextQuestion stored it already. This runs on the main
            // thread, with the taps.
            uiHandler.post {
                // Example: time runs out after a wrong tap on button 2 only. The row is stored
                // with results 1, 3, 1, 1 and the wrong count rises by one, but the score does
                // not.
                if (!resultsSaved) {
                    saveResults()
                    if (hasWrongAnswer == 1) {
                        updateScores(1, 0)
                    }
                }
                openGameOver()
            }
        }
    }

    // Picks the button (1 to 4) that will hold the correct flag
    fun randomAnswerIndex(): Int {
        // Draws a number from 0 to 99 and retries until it is 1 to 4, so each button is equally
        // likely; this takes about 25 draws on average.
        var value: Int

        do {
            value = (Math.random() * 100).toInt()
        } while (value < 1 || value > 4)

        return value
    }

    fun showQuestion() {
        // While the screen is finishing, the entry animations are skipped.
        if (!isFinishing) {
            startEntryAnimations()
        }

        findViewById<ScaleImageButton>(ViewIds.imageButton1).setBackgroundResource(
            R.drawable.answer_image_background
        )
        findViewById<ScaleImageButton>(ViewIds.imageButton2).setBackgroundResource(
            R.drawable.answer_image_background
        )
        findViewById<ScaleImageButton>(ViewIds.imageButton3).setBackgroundResource(
            R.drawable.answer_image_background
        )
        findViewById<ScaleImageButton>(ViewIds.imageButton4).setBackgroundResource(
            R.drawable.answer_image_background
        )

        // Per-question state is reset; resultsSaved false means this question has not been stored
        // yet.
        hasWrongAnswer = 0
        resultsSaved = false
        firstOpen = 1
        secondOpen = 1
        thirdOpen = 1
        fourthOpen = 1

        // A fresh random order of all flag indexes, from which the wrong options are taken.
        val availableQuestions = ArrayList<Int>()
        repeat(totalQuestions) { availableQuestions.add(it) }
        availableQuestions.shuffle()

        correctButton = randomAnswerIndex()
        correctPosition = numberOrder[position]

        // Take wrong options from the shuffled list in order, skipping any that repeat an earlier pick
        var index = 0
        // availableQuestions holds each index once, so only a match with correctPosition forces a
        // skip. At most one skip happens across the three picks, so only indexes 0 to 3 are read.
        // Example: with correctPosition at availableQuestions[2], the options take entries 0, 1
        // and then 3.
        option1Index = availableQuestions[index]
        if (correctPosition == option1Index) {
            index = 1
            option1Index = availableQuestions[index]
        }

        index++
        option2Index = availableQuestions[index]
        if (correctPosition == option2Index || option1Index == option2Index) {
            index++
            option2Index = availableQuestions[index]
        }

        index++
        option3Index = availableQuestions[index]
        if (correctPosition == option3Index ||
            option1Index == option3Index ||
            option2Index == option3Index
        ) {
            option3Index = availableQuestions[index + 1]
        }

        // The name shown is the one whose flag is the right answer.
        findViewById<TextView>(ViewIds.questionText).text =
            questionNames[correctPosition]
        // saveResults stores currentFlag as the asked flag for this question.
        currentFlag = correctPosition

        // The correct flag goes on correctButton, the three wrong ones fill the other buttons in
        // order, and the slot fields record what each button shows.
        when (correctButton) {
            1 -> {
                findViewById<ScaleImageButton>(ViewIds.imageButton1).setImageResource(
                    flagImages[correctPosition]
                )
                findViewById<ScaleImageButton>(ViewIds.imageButton2).setImageResource(
                    flagImages[option1Index]
                )
                findViewById<ScaleImageButton>(ViewIds.imageButton3).setImageResource(
                    flagImages[option2Index]
                )
                findViewById<ScaleImageButton>(ViewIds.imageButton4).setImageResource(
                    flagImages[option3Index]
                )
                slot1Flag = correctPosition
                slot2Flag = option1Index
                slot3Flag = option2Index
                slot4Flag = option3Index
            }

            2 -> {
                findViewById<ScaleImageButton>(ViewIds.imageButton1).setImageResource(
                    flagImages[option1Index]
                )
                findViewById<ScaleImageButton>(ViewIds.imageButton2).setImageResource(
                    flagImages[correctPosition]
                )
                findViewById<ScaleImageButton>(ViewIds.imageButton3).setImageResource(
                    flagImages[option2Index]
                )
                findViewById<ScaleImageButton>(ViewIds.imageButton4).setImageResource(
                    flagImages[option3Index]
                )
                slot1Flag = option1Index
                slot2Flag = correctPosition
                slot3Flag = option2Index
                slot4Flag = option3Index
            }

            3 -> {
                findViewById<ScaleImageButton>(ViewIds.imageButton1).setImageResource(
                    flagImages[option1Index]
                )
                findViewById<ScaleImageButton>(ViewIds.imageButton2).setImageResource(
                    flagImages[option2Index]
                )
                findViewById<ScaleImageButton>(ViewIds.imageButton3).setImageResource(
                    flagImages[correctPosition]
                )
                findViewById<ScaleImageButton>(ViewIds.imageButton4).setImageResource(
                    flagImages[option3Index]
                )
                slot1Flag = option1Index
                slot2Flag = option2Index
                slot3Flag = correctPosition
                slot4Flag = option3Index
            }

            4 -> {
                findViewById<ScaleImageButton>(ViewIds.imageButton1).setImageResource(
                    flagImages[option1Index]
                )
                findViewById<ScaleImageButton>(ViewIds.imageButton2).setImageResource(
                    flagImages[option2Index]
                )
                findViewById<ScaleImageButton>(ViewIds.imageButton3).setImageResource(
                    flagImages[option3Index]
                )
                findViewById<ScaleImageButton>(ViewIds.imageButton4).setImageResource(
                    flagImages[correctPosition]
                )
                slot1Flag = option1Index
                slot2Flag = option2Index
                slot3Flag = option3Index
                slot4Flag = correctPosition
            }
        }

        // After the last question, questionCount equals totalQuestions, which is what
        // onCorrectDelayFinished checks.
        position++
        questionCount++
    }

    /**
     * Returns the activity itself as the Context.
     */
    private val appContext: Context
        get() = this
}
