/*
 * Runs a quiz round that shows a country name and four flag buttons, and asks every country once
 * in a shuffled order. onCreate loads the names and flag resource ids, shuffles the question
 * order, clears stored OneToFour rows and calls showNextQuestion. showNextQuestion puts the
 * correct flag on a random button, fills the other three from a fresh shuffle and starts fly-in
 * animations that lock the buttons until they land. onAnswerClicked marks a wrong flag once and
 * leaves it inert for that question. The right flag leads to advanceAfterAnswer, which updates the
 * stored counts, saves a OneToFour row and after a delay shows the next question or opens
 * GameOver. Most per-question state lives in Int fields that showNextQuestion resets and
 * saveProgress copies out.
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
import com.bestappsfree.scaleimagebutton.ScaleImageButton
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdView

import database.OneToFour

import java.util.Collections

import app.brivelin.AdsHelper
import app.brivelin.ImmersiveActivity
import app.brivelin.PreferenceStore
import app.brivelin.ViewIds

import com.bumptech.glide.load.resource.bitmap.CenterCrop

class AllNameToFlag : ImmersiveActivity() {

    /**
     * Number of countries, fixed in onCreate; it is also the number of questions in the round and
     * the range of indexes drawn for wrong choices.
     */
    private var questionCount = 0

    /**
     * correctIndex is the country asked now, correctButton the button (1 to 4) showing its flag,
     * and otherChoice1 to otherChoice3 the countries on the remaining buttons, in button order.
     */
    private var correctIndex = 0
    private var correctButton = 0
    private var otherChoice1 = 0
    private var otherChoice2 = 0
    private var otherChoice3 = 0
    /**
     * Next slot of questionOrder to read; showNextQuestion advances it after use.
     */
    private var questionPosition = 0
    /**
     * Counts questions shown, including the one on screen, because showNextQuestion raises it
     * rather than the answer handler.
     */
    private var answeredCount = 0
    /**
     * Becomes 1 once any wrong flag is tapped for the current question; advanceAfterAnswer then
     * also raises the stored wrong count.
     */
    private var wrongAnswered = 0
    /**
     * Each buttonNPending is 1 while a wrong tap on that button still counts; the first wrong tap
     * clears it so repeats do nothing, and showNextQuestion sets all four back to 1.
     */
    private var button1Pending = 0
    private var button2Pending = 0
    private var button3Pending = 0
    private var button4Pending = 0
    /**
     * lastQuestionIndex and savedOption1 to savedOption4 hold the asked country and the country
     * index shown on each button, for saveProgress to copy.
     */
    private var lastQuestionIndex = 0
    private var savedOption1 = 0
    private var savedOption2 = 0
    private var savedOption3 = 0
    private var savedOption4 = 0
    private var context: Context = this
    /**
     * Holds 0 to questionCount - 1, shuffled once in onCreate and read in order.
     */
    private val questionOrder = ArrayList<Int>()

    /**
     * countryNames and flagResIds are parallel: entry i of each belongs to the same country, so
     * one index picks both the question text and the flag image.
     */
    private var countryNames = ArrayList<String>()

    private var flagResIds = ArrayList<Int>()

    private var correctScore = 0
    private var wrongScore = 0
    /**
     * Each buttonNState is 1 when untouched, 2 when tapped and right, 3 when tapped and wrong;
     * saveProgress stores them as checkIndex values and then resets them to 1.
     */
    private var button1State = 1
    private var button2State = 1
    private var button3State = 1
    private var button4State = 1
    /**
     * 1 turns sounds on; read once in onCreate from the settings preferences, defaulting to 0.
     */
    private var soundEnabled = 0
    /**
     * At most one player is kept; each new sound releases the previous one first.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Runs the delayed advance to the next question on the main thread; its callbacks are cleared
     * in onBackPressed and onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Shared by all buttons; the listener on flyInFromRightAnimation unlocks the buttons when it
     * ends. Both must be set before the first showNextQuestion.
     */
    private lateinit var flyInFromRightAnimation: Animation
    private lateinit var flyInFromTopAnimation: Animation

    /**
     * One listener serves all four buttons; onAnswerClicked tells them apart by view id.
     */
    private val answerClickListener = View.OnClickListener { v: View -> onAnswerClicked(v) }

    /**
     * Locks the buttons first. Only the end of flyInFromRightAnimation unlocks them, so taps
     * during the fly-in are ignored. One Animation object drives all four buttons.
     */
    private fun playFlyInAnimations() {
            disableButtons()
            findViewById<ImageView>(ViewIds.questionImage).startAnimation(flyInFromTopAnimation)
            findViewById<TextView>(ViewIds.questionText).startAnimation(flyInFromTopAnimation)
            findViewById<ScaleImageButton>(ViewIds.imageButton1).startAnimation(flyInFromRightAnimation)
            findViewById<ScaleImageButton>(ViewIds.imageButton2).startAnimation(flyInFromRightAnimation)
            findViewById<ScaleImageButton>(ViewIds.imageButton3).startAnimation(flyInFromRightAnimation)
            findViewById<ScaleImageButton>(ViewIds.imageButton4).startAnimation(flyInFromRightAnimation)

    }
    /**
     * Called from the handler callback, which already runs on the main looper, so runOnUiThread
     * runs finishOrNextQuestion at once rather than queueing it.
     */
    private fun scheduleNextQuestion() {
        runOnUiThread(Runnable { this@AllNameToFlag.finishOrNextQuestion() })
    }

    /**
     * Because answeredCount rises when a question is shown, equality means the question just
     * answered was the last; with 200 countries, the 200th correct answer opens GameOver.
     */
    private fun finishOrNextQuestion() {
        if (this.answeredCount == this.questionCount) {
            this.openGameOver()
        } else {
            showNextQuestion()
        }
    }

    /**
     * Passes the same preference key saveScores writes under, so GameOver can read this round's
     * counts. finish() removes this screen from the back stack.
     */
    private fun openGameOver() {
        val gameoverIntent = Intent(applicationContext, GameOver::class.java)
        gameoverIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        gameoverIntent.putExtra("prefname", Settings.keys.nameToFlagAllFlags)
        startActivity(gameoverIntent)
        finish()
    }

    /**
     * The four branches repeat the same steps for each button. A tap on the correct button always
     * counts and advances, and advanceAfterAnswer then locks the buttons so it cannot fire twice.
     * A wrong button acts only while its pending flag is 1: tapping wrong button 2 twice plays the
     * wrong sound once and marks it once.
     */
    private fun onAnswerClicked(view: View) {
        when (view.id) {
            R.id.imageButton1 -> {
                if (this.correctButton == 1) {
                    // Stops any sound still playing so only one plays at a time;
                    // MediaPlayer.create returns null when it cannot create the player, hence the
                    // check.
                    if (this.soundEnabled == 1) {
                        this.releasePlayer()
                        this.mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        val player = this.mediaPlayer
                        if (player != null) {
                            player.start()
                        }
                    }

                    findViewById<ScaleImageButton>(ViewIds.imageButton1)
                        .setBackgroundResource(R.drawable.right_image_background)
                    // Records button 1 as right for the row that advanceAfterAnswer saves through
                    // saveProgress.
                    button1State = 2
                    advanceAfterAnswer()
                } else if (this.button1Pending == 1) {
                    if (this.soundEnabled == 1) {
                        this.releasePlayer()
                        this.mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        val player = this.mediaPlayer
                        if (player != null) {
                            player.start()
                        }
                    }

                    findViewById<ScaleImageButton>(ViewIds.imageButton1)
                        .setBackgroundResource(R.drawable.wrong_image_background)
                    // Records button 1 as wrong; the state stays 3 until saveProgress saves and
                    // resets it after the correct answer.
                    button1State = 3
                    wrongAnswered = 1
                    button1Pending = 0
                }
            }

            R.id.imageButton2 -> {
                if (this.correctButton == 2) {
                    if (this.soundEnabled == 1) {
                        this.releasePlayer()
                        this.mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        val player = this.mediaPlayer
                        if (player != null) {
                            player.start()
                        }
                    }

                    findViewById<ScaleImageButton>(ViewIds.imageButton2)
                        .setBackgroundResource(R.drawable.right_image_background)
                    button2State = 2
                    advanceAfterAnswer()
                } else if (this.button2Pending == 1) {
                    if (this.soundEnabled == 1) {
                        this.releasePlayer()
                        this.mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        val player = this.mediaPlayer
                        if (player != null) {
                            player.start()
                        }
                    }

                    findViewById<ScaleImageButton>(ViewIds.imageButton2)
                        .setBackgroundResource(R.drawable.wrong_image_background)
                    button2State = 3
                    wrongAnswered = 1
                    button2Pending = 0
                }
            }

            R.id.imageButton3 -> {
                if (this.correctButton == 3) {
                    if (this.soundEnabled == 1) {
                        this.releasePlayer()
                        this.mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        val player = this.mediaPlayer
                        if (player != null) {
                            player.start()
                        }
                    }

                    findViewById<ScaleImageButton>(ViewIds.imageButton3)
                        .setBackgroundResource(R.drawable.right_image_background)
                    button3State = 2
                    advanceAfterAnswer()
                } else if (this.button3Pending == 1) {
                    if (this.soundEnabled == 1) {
                        this.releasePlayer()
                        this.mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        val player = this.mediaPlayer
                        if (player != null) {
                            player.start()
                        }
                    }

                    findViewById<ScaleImageButton>(ViewIds.imageButton3)
                        .setBackgroundResource(R.drawable.wrong_image_background)
                    button3State = 3
                    wrongAnswered = 1
                    button3Pending = 0
                }
            }

            R.id.imageButton4 -> {
                if (this.correctButton == 4) {
                    if (this.soundEnabled == 1) {
                        this.releasePlayer()
                        this.mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        val player = this.mediaPlayer
                        if (player != null) {
                            player.start()
                        }
                    }

                    findViewById<ScaleImageButton>(ViewIds.imageButton4)
                        .setBackgroundResource(R.drawable.right_image_background)
                    button4State = 2
                    advanceAfterAnswer()
                } else if (this.button4Pending == 1) {
                    if (this.soundEnabled == 1) {
                        this.releasePlayer()
                        this.mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        val player = this.mediaPlayer
                        if (player != null) {
                            player.start()
                        }
                    }

                    findViewById<ScaleImageButton>(ViewIds.imageButton4)
                        .setBackgroundResource(R.drawable.wrong_image_background)
                    button4State = 3
                    wrongAnswered = 1
                    button4Pending = 0
                }
            }
        }
    }

    /**
     * Stops and releases, then nulls the field so later calls, such as the one in onDestroy, do
     * nothing.
     */
    private fun releasePlayer() {
        val player = this.mediaPlayer
        if (player != null) {
            player.stop()
            player.release()
            this.mediaPlayer = null
        }
    }

    /**
     * If right is 1, adds one to the correct count. Otherwise, if wrong is 1, adds one to the wrong
     * count. Otherwise both counts are reset to 0. All of them are stored under the
     * nameToFlagAllFlags key, which openGameOver passes on as "prefname".
     */
    fun saveScores(wrong: Int, right: Int) {
        // The base is the stored count, not the field, so a count already in storage is continued.
        // In this file only onBackPressed resets it, through saveScores(0, 0).
        if (right == 1) {
            this.correctScore = PreferenceStore.getInt(
                this,
                PreferenceStore.keyRuntimeScore,
                0,
                Settings.keys.nameToFlagAllFlags
            ) + 1
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyRuntimeScore,
                this.correctScore,
                Settings.keys.nameToFlagAllFlags
            )
        } else if (wrong == 1) {
            this.wrongScore = PreferenceStore.getInt(
                this,
                PreferenceStore.keyWrongCount,
                0,
                Settings.keys.nameToFlagAllFlags
            ) + 1
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyWrongCount,
                this.wrongScore,
                Settings.keys.nameToFlagAllFlags
            )
        } else {
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyRuntimeScore,
                0,
                Settings.keys.nameToFlagAllFlags
            )
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyWrongCount,
                0,
                Settings.keys.nameToFlagAllFlags
            )
        }
    }

    /**
     * Runs only after the correct flag is tapped. It always adds one to the correct count, and
     * also one to the wrong count if a wrong flag was tapped first. For example, wrong then right
     * on one question gives +1 correct and +1 wrong. Locking the buttons keeps taps out during the
     * delay.
     */
    fun advanceAfterAnswer() {
        disableButtons()
        saveScores(0, 1)
        // Must run before the next showNextQuestion overwrites savedOption1 to savedOption4, and
        // it resets the button states for that question.
        saveProgress()
        if (wrongAnswered == 1) {
            saveScores(1, 0)
        }
        // The delay, read from an integer resource, leaves the right background and sound visible
        // before the next question replaces the images.
        handler.postDelayed(Runnable {
            scheduleNextQuestion()
        }, resources.getInteger(R.integer.correct_button_click_delay).toLong())
    }

    /**
     * Saves one OneToFour row per answered question: the asked country, the index shown on each
     * button and how each button was tapped. For example, wrong on button 1 then right on button 3
     * saves checkIndex values 3, 1, 2, 1.
     */
    fun saveProgress() {
        val savedState = OneToFour()
        savedState.fiName = lastQuestionIndex
        savedState.indexNum1 = savedOption1
        savedState.indexNum2 = savedOption2
        savedState.indexNum3 = savedOption3
        savedState.indexNum4 = savedOption4
        savedState.checkIndex1 = button1State
        savedState.checkIndex2 = button2State
        savedState.checkIndex3 = button3State
        savedState.checkIndex4 = button4State
        savedState.save()
        button1State = 1
        button2State = 1
        button3State = 1
        button4State = 1
    }

    /**
     * Non-clickable buttons ignore taps, which keeps answers out during animations and the advance
     * delay.
     */
    fun disableButtons() {
        findViewById<ScaleImageButton>(ViewIds.imageButton1).setClickable(false)
        findViewById<ScaleImageButton>(ViewIds.imageButton2).setClickable(false)
        findViewById<ScaleImageButton>(ViewIds.imageButton3).setClickable(false)
        findViewById<ScaleImageButton>(ViewIds.imageButton4).setClickable(false)
    }

    /**
     * Called only when the right fly-in animation ends.
     */
    fun enableButtons() {
        findViewById<ScaleImageButton>(ViewIds.imageButton1).setClickable(true)
        findViewById<ScaleImageButton>(ViewIds.imageButton2).setClickable(true)
        findViewById<ScaleImageButton>(ViewIds.imageButton3).setClickable(true)
        findViewById<ScaleImageButton>(ViewIds.imageButton4).setClickable(true)
    }

    /**
     * Needs questionPosition < questionCount, which finishOrNextQuestion ensures. If the activity
     * is finishing, no animation runs, so the buttons keep their current clickable state.
     */
    fun showNextQuestion() {
        if (!isFinishing) {
            playFlyInAnimations()

        }
        findViewById<ScaleImageButton>(ViewIds.imageButton1).setBackgroundResource(R.drawable.answer_image_background)
        findViewById<ScaleImageButton>(ViewIds.imageButton2).setBackgroundResource(R.drawable.answer_image_background)
        findViewById<ScaleImageButton>(ViewIds.imageButton3).setBackgroundResource(R.drawable.answer_image_background)
        findViewById<ScaleImageButton>(ViewIds.imageButton4).setBackgroundResource(R.drawable.answer_image_background)
        this.wrongAnswered = 0
        this.button1Pending = 1
        this.button2Pending = 1
        this.button3Pending = 1
        this.button4Pending = 1
        // A fresh shuffle of every country index per question supplies the wrong choices. Up to
        // index 3 is read, so at least four countries are needed.
        val randomOptions = ArrayList<Int>()
        var i = 0
        val n = questionCount
        while (i < n) {
            randomOptions.add(i)
            ++i
        }
        Collections.shuffle(randomOptions)
        this.correctButton = this.randomButtonNumber
        this.correctIndex = this.questionOrder[this.questionPosition]

        // Take the next shuffled entries as wrong choices, skipping one that equals the correct answer
        var optionIndex = 0
        // Entries are distinct, so at most one is skipped. With correctIndex 7, [3, 9, 7, 12]
        // gives 3 and 9, then 7 is skipped for 12. [7, 3, 9, 12] skips the first entry and gives
        // 3, 9, 12.
        this.otherChoice1 = randomOptions[0]
        if (this.correctIndex == this.otherChoice1) {
            this.otherChoice1 = randomOptions[1]
            optionIndex = 1
        }
        ++optionIndex
        this.otherChoice2 = randomOptions[optionIndex]
        if (this.correctIndex == this.otherChoice2 || this.otherChoice1 == this.otherChoice2) {
            ++optionIndex
            this.otherChoice2 = randomOptions[optionIndex]
        }
        ++optionIndex
        this.otherChoice3 = randomOptions[optionIndex]
        if (this.correctIndex == this.otherChoice3 || this.otherChoice1 == this.otherChoice3 || this.otherChoice2 == this.otherChoice3) {
            this.otherChoice3 = randomOptions[optionIndex + 1]
        }

        // The question shows the name; the buttons show flags.
        findViewById<TextView>(ViewIds.questionText).setText(this.countryNames[this.correctIndex])
        this.lastQuestionIndex = this.correctIndex
        // Each branch puts the correct flag on correctButton and the wrong ones, in order, on the
        // other buttons. It records the same layout in savedOption1 to savedOption4.
        if (this.correctButton == 1) {
            findViewById<ScaleImageButton>(ViewIds.imageButton1)
                .setImageResource(this.flagResIds[this.correctIndex])
            findViewById<ScaleImageButton>(ViewIds.imageButton2)
                .setImageResource(this.flagResIds[this.otherChoice1])
            findViewById<ScaleImageButton>(ViewIds.imageButton3)
                .setImageResource(this.flagResIds[this.otherChoice2])
            findViewById<ScaleImageButton>(ViewIds.imageButton4)
                .setImageResource(this.flagResIds[this.otherChoice3])
            this.savedOption1 = this.correctIndex
            this.savedOption2 = this.otherChoice1
            this.savedOption3 = this.otherChoice2
            this.savedOption4 = this.otherChoice3
        } else if (this.correctButton == 2) {
            findViewById<ScaleImageButton>(ViewIds.imageButton1)
                .setImageResource(flagResIds[otherChoice1])
            findViewById<ScaleImageButton>(ViewIds.imageButton2)
                .setImageResource(flagResIds[correctIndex])
            findViewById<ScaleImageButton>(ViewIds.imageButton3)
                .setImageResource(flagResIds[otherChoice2])
            findViewById<ScaleImageButton>(ViewIds.imageButton4)
                .setImageResource(flagResIds[otherChoice3])
            savedOption1 = otherChoice1
            savedOption2 = correctIndex
            savedOption3 = otherChoice2
            savedOption4 = otherChoice3
        } else if (this.correctButton == 3) {
            findViewById<ScaleImageButton>(ViewIds.imageButton1)
                .setImageResource(flagResIds[otherChoice1])
            findViewById<ScaleImageButton>(ViewIds.imageButton2)
                .setImageResource(flagResIds[otherChoice2])
            findViewById<ScaleImageButton>(ViewIds.imageButton3)
                .setImageResource(flagResIds[correctIndex])
            findViewById<ScaleImageButton>(ViewIds.imageButton4)
                .setImageResource(flagResIds[otherChoice3])
            savedOption1 = otherChoice1
            savedOption2 = otherChoice2
            savedOption3 = correctIndex
            savedOption4 = otherChoice3
        } else if (this.correctButton == 4) {
            findViewById<ScaleImageButton>(ViewIds.imageButton1)
                .setImageResource(flagResIds[otherChoice1])
            findViewById<ScaleImageButton>(ViewIds.imageButton2)
                .setImageResource(flagResIds[otherChoice2])
            findViewById<ScaleImageButton>(ViewIds.imageButton3)
                .setImageResource(flagResIds[otherChoice3])
            findViewById<ScaleImageButton>(ViewIds.imageButton4)
                .setImageResource(flagResIds[correctIndex])
            savedOption1 = otherChoice1
            savedOption2 = otherChoice2
            savedOption3 = otherChoice3
            savedOption4 = correctIndex
        }
        // Counts this question as shown; the progress bar and finishOrNextQuestion both rely on
        // it.
        ++this.answeredCount
        val progressBar = findViewById<ProgressBar>(ViewIds.progressBar)
        progressBar.progress = this.answeredCount
        // Max is the number of countries. With 200 countries, the first question reads "1/200".
        progressBar.max = this.countryNames.size
        findViewById<TextView>(ViewIds.progressText)
            .setText("" + this.answeredCount + "/" + progressBar.max)
        // Advanced after use so the next call reads the next shuffled country.
        this.questionPosition++
    }

    /**
     * Leaving mid-game drops the pending next question, resets both stored counts and removes
     * every saved OneToFour row.
     */
    public override fun onBackPressed() {
        handler.removeCallbacksAndMessages(null)
        saveScores(0, 0)
        Delete().from(OneToFour::class.java).execute<OneToFour>()
        finish()
    }

    /**
     * Clearing callbacks keeps the delayed advance from touching views or starting GameOver after
     * the activity is gone.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        releasePlayer()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gameplay_name_to_flag_beginner)
        // Volume keys on this screen adjust the music stream.
        this.volumeControlStream = AudioManager.STREAM_MUSIC
        this.soundEnabled = PreferenceStore.getInt(
            this,
            PreferenceStore.keySound,
            0,
            Settings.keys.settingsTag
        )
        val adView = findViewById<AdView>(ViewIds.adView)
        AdsHelper.loadBannerAd(adView, this)
        val btn1 = findViewById<ScaleImageButton>(ViewIds.imageButton1)
        btn1.setOnClickListener(answerClickListener)
        val btn2 = findViewById<ScaleImageButton>(ViewIds.imageButton2)
        btn2.setOnClickListener(answerClickListener)
        val btn3 = findViewById<ScaleImageButton>(ViewIds.imageButton3)
        btn3.setOnClickListener(answerClickListener)
        val btn4 = findViewById<ScaleImageButton>(ViewIds.imageButton4)
        btn4.setOnClickListener(answerClickListener)
        val animationFlyInFromRight = AnimationUtils.loadAnimation(
            this,
            R.anim.fly_in_from_right_image_buttons
        )
        // When this animation ends, the buttons are unlocked; the top animation has no listener.
        animationFlyInFromRight.setInterpolator(AnticipateOvershootInterpolator())
        animationFlyInFromRight.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                enableButtons()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        this.flyInFromRightAnimation = animationFlyInFromRight
        val animationFlyInFromTop = AnimationUtils.loadAnimation(this, R.anim.fly_in_from_top)
        animationFlyInFromTop.setInterpolator(AnticipateOvershootInterpolator())
        this.flyInFromTopAnimation = animationFlyInFromTop
        val adsHelper = AdsHelper()
        // questionCount comes from the names list, so flagResIds needs at least as many entries
        // for every index to have a flag.
        this.countryNames = adsHelper.getFlagNames(this.context)
        this.flagResIds = adsHelper.getFlagResourceIds(this.context)
        this.questionCount = this.countryNames.size

        for (i in 0 until questionCount) {
            this.questionOrder.add(i)
        }

        Collections.shuffle(this.questionOrder)
        // Clears old rows before the first saveProgress, so the table holds only this round's
        // answers.
        Delete().from(OneToFour::class.java).execute<OneToFour>()
        // Uses the animations and lists set above, so it has to follow them.
        showNextQuestion()

        val questionCornerRadius = this.context.resources.getDimensionPixelSize(
            R.dimen.question_corner_radius)
        // Loads the question background with a centre crop and rounded corners sized from a
        // dimension resource.
        val requestOptions =
            RequestOptions().centerCrop().transform(CenterCrop(), RoundedCorners(questionCornerRadius))
        Glide.with(this.context).applyDefaultRequestOptions(requestOptions)
            .load(R.drawable.question_background)
            .into(findViewById<ImageView>(R.id.questionImage))
    }

    // Picks the button (1 to 4) that shows the correct flag
    val randomButtonNumber: Int
        get() {
            var buttonNumber: Int

            do {
                // Math.random() * 100 truncates to 0 to 99, and only 1 to 4 are kept, so each try
                // succeeds 4 times in 100 (about 25 tries on average), with the four buttons
                // equally likely.
                buttonNumber = (Math.random() * 100.0).toInt()
            } while (buttonNumber < 1 || buttonNumber > 4)

            return buttonNumber
        }
}
