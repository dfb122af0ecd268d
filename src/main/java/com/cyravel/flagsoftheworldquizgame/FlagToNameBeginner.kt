/*
 * Runs a timed flag quiz on one Android screen: each question shows a flag and four country names,
 * one of them correct. Flag order comes from a shuffled list of all flag indices, and the three
 * wrong names are drawn fresh for each question. A background thread counts up to 60 seconds and
 * posts progress to the main thread. Each round is saved as a OneToFour row, and right and wrong
 * counts go to PreferenceStore under Settings.flagToNameBeginner. The game-over screen reads both
 * when time runs out or the flags run out.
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

import com.activeandroid.Model
import com.activeandroid.query.Delete
import com.bestappsfree.scalebutton.ScaleButton
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdView

import database.OneToFour

import java.util.Collections

import app.brivelin.AdsHelper
import app.brivelin.ImmersiveActivity
import app.brivelin.PreferenceStore
import app.brivelin.ViewIds

class FlagToNameBeginner : ImmersiveActivity() {
    /**
     * Number of flags loaded in onCreate; it sizes numberList and the wrong-answer pool, and marks
     * the last question when questionsAsked reaches it.
     */
    private var questionCount = 0
    /**
     * Sound preference read in onCreate; only the value 1 plays the right and wrong clips.
     */
    private var soundEnabled = 0
    private var questionsAsked = 0
    private var soundPlayer: MediaPlayer? = null
    private var correctFlagIndex = 0
    /**
     * Button (1 to 4) holding the correct name for the current question, set by
     * randomButtonNumber.
     */
    private var correctButtonNumber = 0
    private var option2Index = 0
    private var option3Index = 0
    private var option4Index = 0
    /**
     * Written by the timer thread and also by updateTimerUi on the main thread, so it is volatile
     * and both threads see the latest count.
     */
    @Volatile private var elapsedSeconds = 0
    /**
     * When 1, the next updateTimerUi call forces elapsedSeconds to 60, which ends the timer loop.
     */
    private var timeUpFlag = 0
    /**
     * Position in numberList of the next question's flag; it rises by one per question.
     */
    private var roundPosition = 0
    /**
     * Set to 1 on back press or destroy so checkTimerFinished does not open the game-over screen.
     */
    private var exitFlag = 0
    private var wrongCount = 0
    private var rightCount = 0
    /**
     * Each is 1 while its button can still be marked as a wrong pick this round; a wrong click
     * sets it to 0.
     */
    private var firstChoiceAvailable = 0
    private var secondChoiceAvailable = 0
    private var thirdChoiceAvailable = 0
    private var fourthChoiceAvailable = 0
    /**
     * 1 once any wrong button was pressed this round; advanceRound and the timeout path use it to
     * add one wrong answer.
     */
    private var wrongAnswered = 0
    /**
     * Per-button result for saveRoundResult: 1 untouched, 2 pressed and right, 3 pressed and
     * wrong; reset to 1 after each save.
     */
    private var firstButtonState = 1
    private var secondButtonState = 1
    private var thirdButtonState = 1
    private var fourthButtonState = 1
    private var currentFlag = 0
    /**
     * Flag index whose name is shown on each button, stored with the round.
     */
    private var slot1Index = 0
    private var slot2Index = 0
    private var slot3Index = 0
    private var slot4Index = 0
    /**
     * True once the current round is in the database, so a timeout does not save it twice.
     */
    private var roundSaved = false
    private lateinit var flyInFromRightAnimation: Animation
    private lateinit var flyInFromTopAnimation: Animation
    private var mainHandler = Handler(Looper.getMainLooper())
    /**
     * All flag indices in shuffled order; position roundPosition gives the flag of the next
     * question.
     */
    private var numberList = ArrayList<Int>()
    private var flagNames = ArrayList<String>()
    private var flagResourceIds = ArrayList<Int>()
    private val context: Context = this

    /**
     * Buttons stay unclickable during the fly-in; the end listener on flyInFromRightAnimation
     * enables them again.
     */
    private fun startFlyInAnimations() {
        disableButtons()
        findViewById<ImageView>(ViewIds.questionImage).startAnimation(flyInFromTopAnimation)
        findViewById<ImageView>(ViewIds.flagImage).startAnimation(flyInFromTopAnimation)
        findViewById<ScaleButton>(ViewIds.button1).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleButton>(ViewIds.button2).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleButton>(ViewIds.button3).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleButton>(ViewIds.button4).startAnimation(flyInFromRightAnimation)
    }

    /**
     * Runs after the delay that follows a correct answer. After the last flag it sets timeUpFlag,
     * so the timer ends at its next UI tick and the game-over path runs.
     */
    private fun onDelayEnd() {
        if (questionsAsked == questionCount) {
            timeUpFlag = 1
        } else {
            setupNextQuestion()
        }
    }

    /**
     * A correct press colours the button and ends the round through advanceRound. A wrong press
     * only marks and disables that button, so the player keeps guessing until the right one. A
     * press on a button already marked wrong does nothing.
     */
    private fun handleButtonClick(view: View) {
        when (view.id) {
            R.id.button1 -> {
                if (correctButtonNumber == 1) {
                    if (soundEnabled == 1) {
                        // The previous clip is stopped and freed first, so only one MediaPlayer is
                        // held at a time.
                        releaseSound()
                        soundPlayer = MediaPlayer.create(this, R.raw.right)
                        soundPlayer?.start()
                    }
                    findViewById<ScaleButton>(ViewIds.button1).setBackgroundResource(R.drawable.btnright)
                    findViewById<ScaleButton>(ViewIds.button1).isClickable = false
                    firstButtonState = 2
                    advanceRound()
                } else if (firstChoiceAvailable == 1) {
                    if (soundEnabled == 1) {
                        releaseSound()
                        soundPlayer = MediaPlayer.create(this, R.raw.wrong)
                        soundPlayer?.start()
                    }
                    findViewById<ScaleButton>(ViewIds.button1).setBackgroundResource(R.drawable.btnwrong)
                    findViewById<ScaleButton>(ViewIds.button1).isClickable = false
                    firstButtonState = 3
                    // Recorded only here; the wrong count is added when the round ends, not per
                    // click.
                    wrongAnswered = 1
                    firstChoiceAvailable = 0
                }
            }
            R.id.button2 -> {
                if (correctButtonNumber == 2) {
                    if (soundEnabled == 1) {
                        releaseSound()
                        soundPlayer = MediaPlayer.create(this, R.raw.right)
                        soundPlayer?.start()
                    }
                    findViewById<ScaleButton>(ViewIds.button2).setBackgroundResource(R.drawable.btnright)
                    findViewById<ScaleButton>(ViewIds.button2).isClickable = false
                    secondButtonState = 2
                    advanceRound()
                } else if (secondChoiceAvailable == 1) {
                    if (soundEnabled == 1) {
                        releaseSound()
                        soundPlayer = MediaPlayer.create(this, R.raw.wrong)
                        soundPlayer?.start()
                    }
                    findViewById<ScaleButton>(ViewIds.button2).setBackgroundResource(R.drawable.btnwrong)
                    findViewById<ScaleButton>(ViewIds.button2).isClickable = false
                    secondButtonState = 3
                    wrongAnswered = 1
                    secondChoiceAvailable = 0
                }
            }
            R.id.button3 -> {
                if (correctButtonNumber == 3) {
                    if (soundEnabled == 1) {
                        releaseSound()
                        soundPlayer = MediaPlayer.create(this, R.raw.right)
                        soundPlayer?.start()
                    }
                    findViewById<ScaleButton>(ViewIds.button3).setBackgroundResource(R.drawable.btnright)
                    findViewById<ScaleButton>(ViewIds.button3).isClickable = false
                    thirdButtonState = 2
                    advanceRound()
                } else if (thirdChoiceAvailable == 1) {
                    if (soundEnabled == 1) {
                        releaseSound()
                        soundPlayer = MediaPlayer.create(this, R.raw.wrong)
                        soundPlayer?.start()
                    }
                    findViewById<ScaleButton>(ViewIds.button3).setBackgroundResource(R.drawable.btnwrong)
                    findViewById<ScaleButton>(ViewIds.button3).isClickable = false
                    thirdButtonState = 3
                    wrongAnswered = 1
                    thirdChoiceAvailable = 0
                }
            }
            R.id.button4 -> {
                if (correctButtonNumber == 4) {
                    if (soundEnabled == 1) {
                        releaseSound()
                        soundPlayer = MediaPlayer.create(this, R.raw.right)
                        soundPlayer?.start()
                    }
                    findViewById<ScaleButton>(ViewIds.button4).setBackgroundResource(R.drawable.btnright)
                    findViewById<ScaleButton>(ViewIds.button4).isClickable = false
                    fourthButtonState = 2
                    advanceRound()
                } else if (fourthChoiceAvailable == 1) {
                    if (soundEnabled == 1) {
                        releaseSound()
                        soundPlayer = MediaPlayer.create(this, R.raw.wrong)
                        soundPlayer?.start()
                    }
                    findViewById<ScaleButton>(ViewIds.button4).setBackgroundResource(R.drawable.btnwrong)
                    findViewById<ScaleButton>(ViewIds.button4).isClickable = false
                    fourthButtonState = 3
                    wrongAnswered = 1
                    fourthChoiceAvailable = 0
                }
            }
        }
    }

    // Counts up once per second on a background thread until the 60-second limit is reached.
    private fun runTimer() {
        // Ends after 60 ticks (0 to 60 at one per second) or sooner, once updateTimerUi sets the
        // count to 60 because timeUpFlag is 1.
        while (elapsedSeconds < 60) {
            elapsedSeconds++
            mainHandler.post { updateTimerUi() }
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        // When exitFlag is 1 (set by back press or onDestroy), this only interrupts the thread and
        // does not open the game-over screen.
        checkTimerFinished(exitFlag, wrongCount)
    }

    /**
     * Runs on the main thread from the timer's posts; the text reads like "12/60" with the bar's
     * max of 60.
     */
    private fun updateTimerUi() {
        findViewById<ProgressBar>(ViewIds.progressBar).progress = elapsedSeconds
        findViewById<TextView>(ViewIds.progressText).text = "$elapsedSeconds/${findViewById<ProgressBar>(ViewIds.progressBar).max}"
        // The forced value is seen by runTimer at its next loop check, up to a second later.
        if (timeUpFlag == 1) elapsedSeconds = 60
    }

    /**
     * Setting the field to null makes later calls do nothing until a new clip is created.
     */
    private fun releaseSound() {
        soundPlayer?.apply {
            stop()
            release()
            soundPlayer = null
        }
    }

    /**
     * rightFlag wins over wrongFlag, so each call changes one counter. With both 0, both counters
     * are reset. Counts are read back from PreferenceStore and rewritten: a stored score of 4
     * becomes 5, and rightCount holds 5.
     */
    fun updateStats(wrongFlag: Int, rightFlag: Int) {
        when {
            rightFlag == 1 -> {
                rightCount = PreferenceStore.getInt(this, PreferenceStore.keyRuntimeScore, 0, Settings.flagToNameBeginner) + 1
                PreferenceStore.putInt(this, PreferenceStore.keyRuntimeScore, rightCount, Settings.flagToNameBeginner)
            }
            wrongFlag == 1 -> {
                wrongCount = PreferenceStore.getInt(this, PreferenceStore.keyWrongCount, 0, Settings.flagToNameBeginner) + 1
                PreferenceStore.putInt(this, PreferenceStore.keyWrongCount, wrongCount, Settings.flagToNameBeginner)
            }
            else -> {
                PreferenceStore.putInt(this, PreferenceStore.keyRuntimeScore, 0, Settings.flagToNameBeginner)
                PreferenceStore.putInt(this, PreferenceStore.keyWrongCount, 0, Settings.flagToNameBeginner)
            }
        }
    }

    /**
     * Reached only from a correct press. Because a round ends only on the right answer, each
     * question adds exactly one to the right count, even if wrong picks came first.
     */
    fun advanceRound() {
        disableButtons()
        // rightFlag takes precedence in updateStats, so the right counter and wrong counter
        // must be updated by separate calls. A question counts once as wrong however many wrong
        // buttons were pressed.
        updateStats(0, 1)
        // Must follow the click's state change to 2, since saveRoundResult stores and then resets
        // the four button states.
        saveRoundResult()
        if (wrongAnswered == 1) updateStats(1, 0)
        // Delay is read from an integer resource; onDelayEnd then runs on the main thread.
        mainHandler.postDelayed({
            onDelayEnd()
        }, resources.getInteger(R.integer.correct_button_click_delay).toLong())
    }

    /**
     * Stores the flag, the four indices shown and each button's result as one ActiveAndroid row,
     * then marks the round saved and clears the button states for the next question.
     */
    fun saveRoundResult() {
        val onetofour = OneToFour().apply {
            fiName = currentFlag
            indexNum1 = slot1Index
            indexNum2 = slot2Index
            indexNum3 = slot3Index
            indexNum4 = slot4Index
            checkIndex1 = firstButtonState
            checkIndex2 = secondButtonState
            checkIndex3 = thirdButtonState
            checkIndex4 = fourthButtonState
        }
        onetofour.save()
        roundSaved = true
        firstButtonState = 1; secondButtonState = 1; thirdButtonState = 1; fourthButtonState = 1
    }

    fun disableButtons() {
        findViewById<ScaleButton>(ViewIds.button1).isClickable = false
        findViewById<ScaleButton>(ViewIds.button2).isClickable = false
        findViewById<ScaleButton>(ViewIds.button3).isClickable = false
        findViewById<ScaleButton>(ViewIds.button4).isClickable = false
    }

    /**
     * Called from the end of the buttons' fly-in animation.
     */
    fun enableButtons() {
        findViewById<ScaleButton>(ViewIds.button1).isClickable = true
        findViewById<ScaleButton>(ViewIds.button2).isClickable = true
        findViewById<ScaleButton>(ViewIds.button3).isClickable = true
        findViewById<ScaleButton>(ViewIds.button4).isClickable = true
    }

    /**
     * Called on the timer thread after its loop ends.
     */
    fun checkTimerFinished(exit: Int, wrongCount: Int) {
        when {
            // After a back press or destroy, nothing more is done here; the quiz screen is already
            // closing.
            exit == 1 -> Thread.currentThread().interrupt()
            // A timeout can hit mid-question, so the unfinished round is saved with whatever wrong
            // picks it has, and counted as wrong if any were made. A round that advanceRound has
            // saved already is not saved again. This runs on the main thread, with the clicks.
            elapsedSeconds >= 60 -> {
                Thread.currentThread().interrupt()
                mainHandler.post {
                    if (!roundSaved) {
                        saveRoundResult()
                        if (wrongAnswered == 1) updateStats(1, 0)
                    }
                    openGameOver()
                }
            }
        }
    }

    /**
     * Passes the preference name so the game-over screen reads the counters of this quiz. The quiz
     * itself is finished so it leaves the back stack.
     */
    private fun openGameOver() {
        val intent = Intent(applicationContext, GameOver::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("prefname", Settings.flagToNameBeginner)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Resets per-round state, takes the next flag from numberList as the answer, and draws three
     * other flags from a new shuffle of all indices. It then places the correct name on the chosen
     * button and the wrong names in order on the rest.
     */
    fun setupNextQuestion() {
        // No fly-in is started while the activity is closing.
        if (!isFinishing) startFlyInAnimations()
        findViewById<ScaleButton>(ViewIds.button1).setBackgroundResource(R.drawable.main_button_background)
        findViewById<ScaleButton>(ViewIds.button2).setBackgroundResource(R.drawable.main_button_background)
        findViewById<ScaleButton>(ViewIds.button3).setBackgroundResource(R.drawable.main_button_background)
        findViewById<ScaleButton>(ViewIds.button4).setBackgroundResource(R.drawable.main_button_background)
        wrongAnswered = 0
        roundSaved = false
        firstChoiceAvailable = 1
        secondChoiceAvailable = 1
        thirdChoiceAvailable = 1
        fourthChoiceAvailable = 1
        // Pool of every flag index; a fresh shuffle each question gives new wrong answers.
        val indexPool = ArrayList<Int>()
        for (i in 0 until questionCount) indexPool.add(i)
        Collections.shuffle(indexPool)
        correctButtonNumber = randomButtonNumber()
        correctFlagIndex = numberList[roundPosition]
        // Take the wrong answers from the shuffled pool, skipping any that repeat an earlier pick.
        var poolPosition = 0
        option2Index = indexPool[poolPosition++]
        // Pool values are distinct and the correct index appears once, so at most one skip happens
        // per question. For example, with correct 7 and pool [7, 3, 9, 12], the picks are 3, 9 and
        // 12. The pool needs at least four indices.
        if (correctFlagIndex == option2Index) option2Index = indexPool[poolPosition++]
        option3Index = indexPool[poolPosition++]
        if (correctFlagIndex == option3Index || option2Index == option3Index) option3Index = indexPool[poolPosition++]
        option4Index = indexPool[poolPosition++]
        if (correctFlagIndex == option4Index || option2Index == option4Index || option3Index == option4Index)
            option4Index = indexPool[poolPosition]
        // Flag images and names share the same index, so correctFlagIndex selects both.
        findViewById<ImageView>(ViewIds.flagImage).setBackgroundResource(flagResourceIds[correctFlagIndex])
        currentFlag = correctFlagIndex
        // The wrong names fill the other buttons in draw order; the slot fields mirror what each
        // button shows, for saveRoundResult.
        when (correctButtonNumber) {
            1 -> {
                findViewById<ScaleButton>(ViewIds.button1).text = flagNames[correctFlagIndex]
                findViewById<ScaleButton>(ViewIds.button2).text = flagNames[option2Index]
                findViewById<ScaleButton>(ViewIds.button3).text = flagNames[option3Index]
                findViewById<ScaleButton>(ViewIds.button4).text = flagNames[option4Index]
                slot1Index = correctFlagIndex; slot2Index = option2Index; slot3Index = option3Index; slot4Index = option4Index
            }
            2 -> {
                findViewById<ScaleButton>(ViewIds.button1).text = flagNames[option2Index]
                findViewById<ScaleButton>(ViewIds.button2).text = flagNames[correctFlagIndex]
                findViewById<ScaleButton>(ViewIds.button3).text = flagNames[option3Index]
                findViewById<ScaleButton>(ViewIds.button4).text = flagNames[option4Index]
                slot1Index = option2Index; slot2Index = correctFlagIndex; slot3Index = option3Index; slot4Index = option4Index
            }
            3 -> {
                findViewById<ScaleButton>(ViewIds.button1).text = flagNames[option2Index]
                findViewById<ScaleButton>(ViewIds.button2).text = flagNames[option3Index]
                findViewById<ScaleButton>(ViewIds.button3).text = flagNames[correctFlagIndex]
                findViewById<ScaleButton>(ViewIds.button4).text = flagNames[option4Index]
                slot1Index = option2Index; slot2Index = option3Index; slot3Index = correctFlagIndex; slot4Index = option4Index
            }
            4 -> {
                findViewById<ScaleButton>(ViewIds.button1).text = flagNames[option2Index]
                findViewById<ScaleButton>(ViewIds.button2).text = flagNames[option3Index]
                findViewById<ScaleButton>(ViewIds.button3).text = flagNames[option4Index]
                findViewById<ScaleButton>(ViewIds.button4).text = flagNames[correctFlagIndex]
                slot1Index = option2Index; slot2Index = option3Index; slot3Index = option4Index; slot4Index = correctFlagIndex
            }
        }
        // numberList holds each index once, so no flag is asked twice in a game.
        roundPosition++
        questionsAsked++
    }

    /**
     * Leaving mid-game discards the game: both counters go to 0, and every saved round is deleted
     * before the screen closes.
     */
    override fun onBackPressed() {
        exitFlag = 1
        timeUpFlag = 1
        updateStats(0, 0)
        Delete().from(OneToFour::class.java).execute<Model>()
        finish()
    }

    // Stops the timer thread of a screen closed other than by back, and frees the last sound.
    override fun onDestroy() {
        exitFlag = 1
        timeUpFlag = 1
        // Drops pending timer updates and the delayed next-question call, so none of them runs
        // against a destroyed screen.
        mainHandler.removeCallbacksAndMessages(null)
        releaseSound()
        super.onDestroy()
    }

    /**
     * Order matters: listeners and animations are set up before the first setupNextQuestion starts
     * the fly-in. The old rounds are deleted before the first save, and the timer starts only once
     * the first question is on screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gameplay_flag_to_name_beginner)
        // Read from the settings preferences; the default 0 means sound is off.
        soundEnabled = PreferenceStore.getInt(this, PreferenceStore.keySound, 0, Settings.settingsTag)
        // Hardware volume keys adjust the music stream used by the MediaPlayer clips.
        volumeControlStream = AudioManager.STREAM_MUSIC
        findViewById<ScaleButton>(ViewIds.button1).setOnClickListener(buttonClickListener)
        findViewById<ScaleButton>(ViewIds.button2).setOnClickListener(buttonClickListener)
        findViewById<ScaleButton>(ViewIds.button3).setOnClickListener(buttonClickListener)
        findViewById<ScaleButton>(ViewIds.button4).setOnClickListener(buttonClickListener)
        // Matches the 60-second limit in runTimer, so the bar is full when time is up.
        findViewById<ProgressBar>(ViewIds.progressBar).max = 60
        // Shared by all four buttons; its end callback is what makes the buttons clickable again
        // after each question appears.
        flyInFromRightAnimation = AnimationUtils.loadAnimation(this, R.anim.fly_in_from_right_buttons).apply {
            interpolator = AnticipateOvershootInterpolator()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    enableButtons()
                }
            })
        }
        flyInFromTopAnimation = AnimationUtils.loadAnimation(this, R.anim.fly_in_from_top).apply {
            interpolator = AnticipateOvershootInterpolator()
        }
        AdsHelper.loadBannerAd(findViewById<AdView>(ViewIds.adView), this)
        val flagLoader = AdsHelper()
        // Names and image resource ids are indexed in step; questionCount follows the name list.
        flagNames = flagLoader.getFlagNames(context)
        flagResourceIds = flagLoader.getFlagResourceIds(context)
        questionCount = flagNames.size
        for (i in 0 until questionCount) numberList.add(i)
        Collections.shuffle(numberList)
        // Clears rounds left from an earlier game, so the table holds only this game's rounds.
        Delete().from(OneToFour::class.java).execute<Model>()
        setupNextQuestion()
        // Sleeping on a separate thread keeps the one-second wait off the UI thread; UI changes go
        // back through mainHandler.
        Thread { runTimer() }.start()

        // The question background is centre-cropped and rounded with the dimension-resource
        // radius.
        val cornerRadius = resources.getDimensionPixelSize(R.dimen.question_corner_radius)
        val options = RequestOptions()
            .centerCrop()
            .transform(CenterCrop(), RoundedCorners(cornerRadius))

        Glide.with(context)
            .applyDefaultRequestOptions(options)
            .load(R.drawable.question_background)
            .into(findViewById<ImageView>(R.id.questionImage))
    }

    private val buttonClickListener = View.OnClickListener { view: View -> handleButtonClick(view) }

    // Picks the answer slot (1 to 4) that will hold the correct name.
    fun randomButtonNumber(): Int {
        var buttonNumber: Int
        do {
            // Draws 0 to 99 and retries until the value is 1 to 4. Each of the four is equally
            // likely, and about 25 draws are needed on average.
            buttonNumber = (Math.random() * 100).toInt()
        } while (buttonNumber < 1 || buttonNumber > 4)
        return buttonNumber
    }
}
