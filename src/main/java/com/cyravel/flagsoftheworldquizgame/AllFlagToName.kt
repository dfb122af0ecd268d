/*
 * Runs one flag-to-name quiz session over every flag: each question shows one flag image and four
 * country names, one of them correct. onCreate loads the names and drawable ids, shuffles the
 * order of flags once, clears the OneToFour table and shows the first question, and
 * loadNextQuestion then fills the screen and advances questionIndex and questionNumber. A tap goes
 * through answerClickListener to onAnswerClicked, which marks the button. A correct tap calls
 * onRoundFinished, which updates the stored counters, saves a row and, after a delay, loads the
 * next question or opens GameOver. Wrong taps only mark the button and set hadWrongAnswer, which
 * is counted once when the round finishes.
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
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.android.gms.ads.AdView
import database.OneToFour
import app.brivelin.AdsHelper
import app.brivelin.ImmersiveActivity
import app.brivelin.PreferenceStore
import app.brivelin.ViewIds

/**
 * AllFlagToName — beginner flag-to-name quiz mode.
 *
 * Shows a single flag image and four country-name choices; the player must identify
 * the correct country. Each answered question is stored as a [OneToFour] row.
 */
class AllFlagToName : ImmersiveActivity() {

    /**
     * Read from the sound setting with default 0; only the value 1 plays the right and wrong
     * sounds.
     */
    private var soundEnabled = 0
    /**
     * Holds at most one player; releaseMediaPlayer stops and frees it before each new sound and in
     * onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Size of flagNames; the session ends when questionNumber reaches it.
     */
    private var flagCount = 0
    /**
     * Index into flagNames and flagResources of the flag on screen; choice2Index to choice4Index
     * hold the three wrong names picked for the same question.
     */
    private var correctIndex = 0
    /**
     * Button number from 1 to 4 that carries the correct name, drawn fresh each question by
     * pickRandomButton.
     */
    private var correctButton = 0
    private var choice2Index = 0
    private var choice3Index = 0
    private var choice4Index = 0

    /**
     * Questions shown so far, counting the current one; it drives the progress bar and the end
     * check.
     */
    private var questionNumber = 0
    /**
     * Next position to read in shuffledIndices; after each load it equals questionNumber.
     */
    private var questionIndex = 0

    private var totalErrors = 0
    private var rightCount = 0

    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * 1 while the button can still take a wrong tap this question; a wrong tap sets it to 0, so
     * later taps on that button do nothing. loadNextQuestion sets all four back to 1.
     */
    private var button1Open = 0
    private var button2Open = 0
    private var button3Open = 0
    private var button4Open = 0
    /**
     * Set to 1 by any wrong tap; onRoundFinished then adds one to the wrong count once for the
     * question, however many wrong taps there were.
     */
    private var hadWrongAnswer = 0

    /**
     * Per-button result copied into the OneToFour row: 1 by default, 2 for the correct tap, 3 for
     * a wrong tap. saveRoundToDatabase writes them and resets all four to 1.
     */
    private var button1State = 1
    private var button2State = 1
    private var button3State = 1
    private var button4State = 1

    /**
     * Each is loaded once in onCreate and the same instance is started on several views; only the
     * right-hand one has a listener, which turns the buttons back on.
     */
    private lateinit var flyInFromRightAnimation: Animation
    private lateinit var flyInFromTopAnimation: Animation
    /**
     * Views found by findViewCached, keyed by resource id; ids whose lookup returned null are not
     * stored.
     */
    val viewCache = mutableMapOf<Int, View?>()
    /**
     * Flag index and the four name indices in button order for the question on screen, copied into
     * the row by saveRoundToDatabase.
     */
    private var savedQuestion = 0
    private var savedChoice1 = 0
    private var savedChoice2 = 0
    private var savedChoice3 = 0
    private var savedChoice4 = 0

    /**
     * Holds every flag index once in shuffled order; reading it from position 0 upward asks each
     * flag exactly once per session.
     */
    private val shuffledIndices = ArrayList<Int>()
    private var flagNames = ArrayList<String>()
    private var flagResources = ArrayList<Int>()
    private val context: Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        // Has to come before setContentView, because the platform rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gameplay_flag_to_name_beginner)
        setVolumeControlStream(AudioManager.STREAM_MUSIC)

        soundEnabled = PreferenceStore.getInt(
            context,
            PreferenceStore.keySound,
            0,
            Settings.keys.settingsTag,
        )

        AdsHelper.loadBannerAd(findViewCached(ViewIds.adView) as AdView, this)

        (findViewCached(ViewIds.button1) as ScaleButton).setOnClickListener(answerClickListener)
        (findViewCached(ViewIds.button2) as ScaleButton).setOnClickListener(answerClickListener)
        (findViewCached(ViewIds.button3) as ScaleButton).setOnClickListener(answerClickListener)
        (findViewCached(ViewIds.button4) as ScaleButton).setOnClickListener(answerClickListener)

        // The end listener turns the buttons on only after they have flown in, so no tap lands
        // mid-animation; startFlyInAnimations turns them off first.
        val flyInFromRight = AnimationUtils.loadAnimation(context, R.anim.fly_in_from_right_buttons)
        flyInFromRight.interpolator = AnticipateOvershootInterpolator()
        flyInFromRight.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                enableAnswerButtons()
            }
        })
        flyInFromRightAnimation = flyInFromRight

        val flyInFromTop = AnimationUtils.loadAnimation(context, R.anim.fly_in_from_top)
        flyInFromTop.interpolator = AnticipateOvershootInterpolator()
        flyInFromTopAnimation = flyInFromTop

        // The two lists are parallel: the same index gives a flag's name and its drawable id.
        val adsHelper = AdsHelper()
        flagNames = adsHelper.getFlagNames(context)
        flagResources = adsHelper.getFlagResourceIds(context)
        flagCount = flagNames.size

        for (i in 0 until flagCount) {
            shuffledIndices.add(i)
        }
        shuffledIndices.shuffle()

        // Removes rows from earlier sessions so the table holds only this session's answers.
        Delete().from(OneToFour::class.java).execute<OneToFour>()

        // Runs before the Glide call, so the first question is set up while the background image
        // is still loading.
        loadNextQuestion()
        // The background is center-cropped, then its corners are rounded by the
        // question_corner_radius dimension in pixels.
        val rounded = RequestOptions()
            .centerCrop()
            .transform(
                CenterCrop(),
                RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.question_corner_radius)),
            )
        Glide.with(context)
            .applyDefaultRequestOptions(rounded)
            .load(R.drawable.question_background)
            .into(findViewById<ImageView>(R.id.questionImage))
    }

    /**
     * Besides starting the animations, this is what blocks taps between questions; the buttons
     * come back only through the end listener set in onCreate.
     */
    private fun startFlyInAnimations() {
        disableAnswerButtons()
        (findViewCached(ViewIds.questionImage) as ImageView).startAnimation(flyInFromTopAnimation)
        (findViewCached(ViewIds.flagImage) as ImageView).startAnimation(flyInFromTopAnimation)
        (findViewCached(ViewIds.button1) as ScaleButton).startAnimation(flyInFromRightAnimation)
        (findViewCached(ViewIds.button2) as ScaleButton).startAnimation(flyInFromRightAnimation)
        (findViewCached(ViewIds.button3) as ScaleButton).startAnimation(flyInFromRightAnimation)
        (findViewCached(ViewIds.button4) as ScaleButton).startAnimation(flyInFromRightAnimation)
    }

    /**
     * Each of the four branches follows one pattern for its own button. A correct tap plays the
     * right sound when soundEnabled is 1, shows btnright, makes the button unclickable, stores
     * state 2 and finishes the round. A wrong tap runs only while that button's open flag is 1; it
     * plays the wrong sound, shows btnwrong, stores state 3, sets hadWrongAnswer and closes the
     * button, and the question stays on screen.
     */
    private fun onAnswerClicked(activity: AllFlagToName, v: View) {
        when (v.id) {
            R.id.button1 -> if (activity.correctButton == 1) {
                if (activity.soundEnabled == 1) {
                    // Frees the previous sound first, so quick taps never leave more than one
                    // player alive.
                    activity.releaseMediaPlayer()
                    activity.mediaPlayer = MediaPlayer.create(activity, R.raw.right)
                    activity.mediaPlayer?.start()
                }
                (activity.findViewCached(ViewIds.button1) as ScaleButton)
                    .setBackgroundResource(R.drawable.btnright)
                (activity.findViewCached(ViewIds.button1) as ScaleButton).isClickable = false
                activity.button1State = 2
                activity.onRoundFinished()
            } else if (activity.button1Open == 1) {
                if (activity.soundEnabled == 1) {
                    activity.releaseMediaPlayer()
                    activity.mediaPlayer = MediaPlayer.create(activity, R.raw.wrong)
                    activity.mediaPlayer?.start()
                }
                (activity.findViewCached(ViewIds.button1) as ScaleButton)
                    .setBackgroundResource(R.drawable.btnwrong)
                (activity.findViewCached(ViewIds.button1) as ScaleButton).isClickable = false
                activity.button1State = 3
                activity.hadWrongAnswer = 1
                activity.button1Open = 0
            }

            R.id.button2 -> if (activity.correctButton == 2) {
                if (activity.soundEnabled == 1) {
                    activity.releaseMediaPlayer()
                    activity.mediaPlayer = MediaPlayer.create(activity, R.raw.right)
                    activity.mediaPlayer?.start()
                }
                (activity.findViewCached(ViewIds.button2) as ScaleButton)
                    .setBackgroundResource(R.drawable.btnright)
                (activity.findViewCached(ViewIds.button2) as ScaleButton).isClickable = false
                activity.button2State = 2
                activity.onRoundFinished()
            } else if (activity.button2Open == 1) {
                if (activity.soundEnabled == 1) {
                    activity.releaseMediaPlayer()
                    activity.mediaPlayer = MediaPlayer.create(activity, R.raw.wrong)
                    activity.mediaPlayer?.start()
                }
                (activity.findViewCached(ViewIds.button2) as ScaleButton)
                    .setBackgroundResource(R.drawable.btnwrong)
                (activity.findViewCached(ViewIds.button2) as ScaleButton).isClickable = false
                activity.button2State = 3
                activity.hadWrongAnswer = 1
                activity.button2Open = 0
            }

            R.id.button3 -> if (activity.correctButton == 3) {
                if (activity.soundEnabled == 1) {
                    activity.releaseMediaPlayer()
                    activity.mediaPlayer = MediaPlayer.create(activity, R.raw.right)
                    activity.mediaPlayer?.start()
                }
                (activity.findViewCached(ViewIds.button3) as ScaleButton)
                    .setBackgroundResource(R.drawable.btnright)
                (activity.findViewCached(ViewIds.button3) as ScaleButton).isClickable = false
                activity.button3State = 2
                activity.onRoundFinished()
            } else if (activity.button3Open == 1) {
                if (activity.soundEnabled == 1) {
                    activity.releaseMediaPlayer()
                    activity.mediaPlayer = MediaPlayer.create(activity, R.raw.wrong)
                    activity.mediaPlayer?.start()
                }
                (activity.findViewCached(ViewIds.button3) as ScaleButton)
                    .setBackgroundResource(R.drawable.btnwrong)
                (activity.findViewCached(ViewIds.button3) as ScaleButton).isClickable = false
                activity.button3State = 3
                activity.hadWrongAnswer = 1
                activity.button3Open = 0
            }

            R.id.button4 -> if (activity.correctButton == 4) {
                if (activity.soundEnabled == 1) {
                    activity.releaseMediaPlayer()
                    activity.mediaPlayer = MediaPlayer.create(activity, R.raw.right)
                    activity.mediaPlayer?.start()
                }
                (activity.findViewCached(ViewIds.button4) as ScaleButton)
                    .setBackgroundResource(R.drawable.btnright)
                (activity.findViewCached(ViewIds.button4) as ScaleButton).isClickable = false
                activity.button4State = 2
                activity.onRoundFinished()
            } else if (activity.button4Open == 1) {
                if (activity.soundEnabled == 1) {
                    activity.releaseMediaPlayer()
                    activity.mediaPlayer = MediaPlayer.create(activity, R.raw.wrong)
                    activity.mediaPlayer?.start()
                }
                (activity.findViewCached(ViewIds.button4) as ScaleButton)
                    .setBackgroundResource(R.drawable.btnwrong)
                (activity.findViewCached(ViewIds.button4) as ScaleButton).isClickable = false
                activity.button4State = 3
                activity.hadWrongAnswer = 1
                activity.button4Open = 0
            }
        }
    }

    /**
     * Stops and frees the player and clears the field, so a second call does nothing.
     */
    private fun releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    fun updateStatistics(wrongAnswer: Int, correctAnswer: Int) {
        // correctAnswer == 1 adds one to the runtime-score counter, and wrongAnswer == 1 adds one
        // to the wrong-count counter. Both zero resets the two counters to 0. Both live under the
        // flagToNameAllFlags tag, and each update reads the stored value, then writes it back.
        if (correctAnswer == 1) {
            // Example: a stored score of 4 gives rightCount 5, which is written back. If both
            // arguments are 1, only this branch runs, because correctAnswer is checked first.
            rightCount = PreferenceStore.getInt(
                context,
                PreferenceStore.keyRuntimeScore,
                0,
                Settings.keys.flagToNameAllFlags,
            ) + 1
            PreferenceStore.putInt(
                context,
                PreferenceStore.keyRuntimeScore,
                rightCount,
                Settings.keys.flagToNameAllFlags,
            )
        } else if (wrongAnswer == 1) {
            totalErrors = PreferenceStore.getInt(
                context,
                PreferenceStore.keyWrongCount,
                0,
                Settings.keys.flagToNameAllFlags,
            ) + 1
            PreferenceStore.putInt(
                context,
                PreferenceStore.keyWrongCount,
                totalErrors,
                Settings.keys.flagToNameAllFlags,
            )
        } else {
            PreferenceStore.putInt(
                context,
                PreferenceStore.keyRuntimeScore,
                0,
                Settings.keys.flagToNameAllFlags,
            )
            PreferenceStore.putInt(
                context,
                PreferenceStore.keyWrongCount,
                0,
                Settings.keys.flagToNameAllFlags,
            )
        }
    }

    /**
     * The order matters: saveRoundToDatabase needs the button states set by the tap and resets
     * them afterwards. The score always goes up by one, and a question answered after a mistake
     * also raises the wrong count. The next step waits for the correct_button_click_delay integer,
     * in milliseconds.
     */
    fun onRoundFinished() {
        disableAnswerButtons()
        updateStatistics(0, 1)
        saveRoundToDatabase()
        if (hadWrongAnswer == 1) updateStatistics(1, 0)
        handler.postDelayed(
            { postCorrectDelayCheck(this@AllFlagToName) },
            resources.getInteger(R.integer.correct_button_click_delay).toLong(),
        )
    }

    /**
     * Posted by onRoundFinished on the main-looper handler, so runOnUiThread runs the block at
     * once on that thread.
     */
    private fun postCorrectDelayCheck(activity: AllFlagToName) {
        activity.runOnUiThread {
            // questionNumber is counted when a question is shown, so equality means the last
            // flag has just been answered. Example: with 200 flags, the 200th correct answer opens
            // GameOver instead of reading shuffledIndices[200].
            if (activity.questionNumber == activity.flagCount) {
                activity.openGameOver()
            } else {
                activity.loadNextQuestion()
            }
        }
    }

    /**
     * Passes the flagToNameAllFlags tag so GameOver can read the counters written under it; finish
     * closes this screen.
     */
    private fun openGameOver() {
        val intent = Intent(applicationContext, GameOver::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("prefname", Settings.keys.flagToNameAllFlags)
        startActivity(intent)
        finish()
    }

    /**
     * fiName gets the flag index, indexNum1 to indexNum4 the name indices in button order, and
     * checkIndex1 to checkIndex4 the button states. Example: a correct tap on button 2 after a
     * wrong tap on button 4 stores states 1, 2, 1, 3.
     */
    fun saveRoundToDatabase() {
        val row = OneToFour()
        row.fiName = savedQuestion
        row.indexNum1 = savedChoice1
        row.indexNum2 = savedChoice2
        row.indexNum3 = savedChoice3
        row.indexNum4 = savedChoice4
        row.checkIndex1 = button1State
        row.checkIndex2 = button2State
        row.checkIndex3 = button3State
        row.checkIndex4 = button4State
        row.save()
        button1State = 1
        button2State = 1
        button3State = 1
        button4State = 1
    }

    fun disableAnswerButtons() {
        (findViewCached(ViewIds.button1) as ScaleButton).isClickable = false
        (findViewCached(ViewIds.button2) as ScaleButton).isClickable = false
        (findViewCached(ViewIds.button3) as ScaleButton).isClickable = false
        (findViewCached(ViewIds.button4) as ScaleButton).isClickable = false
    }

    fun enableAnswerButtons() {
        (findViewCached(ViewIds.button1) as ScaleButton).isClickable = true
        (findViewCached(ViewIds.button2) as ScaleButton).isClickable = true
        (findViewCached(ViewIds.button3) as ScaleButton).isClickable = true
        (findViewCached(ViewIds.button4) as ScaleButton).isClickable = true
    }

    /**
     * Sets up the next question: resets the buttons, picks the correct flag and three other names,
     * places them, records them for the database row and advances the counters. It skips the
     * animations when the activity is finishing.
     */
    fun loadNextQuestion() {
        if (!isFinishing) startFlyInAnimations()

        (findViewCached(ViewIds.button1) as ScaleButton)
            .setBackgroundResource(R.drawable.main_button_background)
        (findViewCached(ViewIds.button2) as ScaleButton)
            .setBackgroundResource(R.drawable.main_button_background)
        (findViewCached(ViewIds.button3) as ScaleButton)
            .setBackgroundResource(R.drawable.main_button_background)
        (findViewCached(ViewIds.button4) as ScaleButton)
            .setBackgroundResource(R.drawable.main_button_background)

        hadWrongAnswer = 0
        button1Open = 1
        button2Open = 1
        button3Open = 1
        button4Open = 1

        // A fresh shuffle of every flag index each question, used only as the source of the wrong
        // names.
        val remaining = ArrayList<Int>()
        for (i in 0 until flagCount) remaining.add(i)
        remaining.shuffle()

        correctButton = pickRandomButton()
        // Reads before questionIndex is increased at the end, so the first question uses position
        // 0.
        correctIndex = shuffledIndices[questionIndex]

        // Walk the shuffled list, skipping entries that repeat the correct answer or an earlier choice
        var position = 0
        // The entries of remaining are distinct, so the only clash possible is with correctIndex,
        // which appears once; in total at most one entry is skipped. Example: remaining starting
        // 7, 3, 9, 5 with correctIndex 3 gives choice2 7, skips 3, then choice3 9 and choice4 5.
        // The walk reads up to remaining[4], so it needs at least five flags.
        choice2Index = remaining[position]
        if (correctIndex == choice2Index) {
            position = 1
            choice2Index = remaining[position]
        }
        position++
        choice3Index = remaining[position]
        if (correctIndex == choice3Index || choice2Index == choice3Index) {
            position++
            choice3Index = remaining[position]
        }
        position++
        choice4Index = remaining[position]
        // When correctIndex sits at position 3, the next entry is taken without moving position,
        // since nothing after it can clash.
        if (correctIndex == choice4Index || choice2Index == choice4Index || choice3Index == choice4Index)
            choice4Index = remaining[position + 1]

        (findViewCached(ViewIds.flagImage) as ImageView)
            .setBackgroundResource(flagResources[correctIndex])
        // The flag index for the row is recorded here, while the name indices are recorded below
        // in button order.
        savedQuestion = correctIndex

        // The correct name goes on correctButton and the three wrong names fill the other buttons
        // in the order choice2, choice3, choice4. Example: with correctButton 3 the buttons read
        // choice2, choice3, correct, choice4.
        when (correctButton) {
            1 -> {
                (findViewCached(ViewIds.button1) as ScaleButton).text = flagNames[correctIndex]
                (findViewCached(ViewIds.button2) as ScaleButton).text = flagNames[choice2Index]
                (findViewCached(ViewIds.button3) as ScaleButton).text = flagNames[choice3Index]
                (findViewCached(ViewIds.button4) as ScaleButton).text = flagNames[choice4Index]
                savedChoice1 = correctIndex
                savedChoice2 = choice2Index
                savedChoice3 = choice3Index
                savedChoice4 = choice4Index
            }
            2 -> {
                (findViewCached(ViewIds.button1) as ScaleButton).text = flagNames[choice2Index]
                (findViewCached(ViewIds.button2) as ScaleButton).text = flagNames[correctIndex]
                (findViewCached(ViewIds.button3) as ScaleButton).text = flagNames[choice3Index]
                (findViewCached(ViewIds.button4) as ScaleButton).text = flagNames[choice4Index]
                savedChoice1 = choice2Index
                savedChoice2 = correctIndex
                savedChoice3 = choice3Index
                savedChoice4 = choice4Index
            }
            3 -> {
                (findViewCached(ViewIds.button1) as ScaleButton).text = flagNames[choice2Index]
                (findViewCached(ViewIds.button2) as ScaleButton).text = flagNames[choice3Index]
                (findViewCached(ViewIds.button3) as ScaleButton).text = flagNames[correctIndex]
                (findViewCached(ViewIds.button4) as ScaleButton).text = flagNames[choice4Index]
                savedChoice1 = choice2Index
                savedChoice2 = choice3Index
                savedChoice3 = correctIndex
                savedChoice4 = choice4Index
            }
            4 -> {
                (findViewCached(ViewIds.button1) as ScaleButton).text = flagNames[choice2Index]
                (findViewCached(ViewIds.button2) as ScaleButton).text = flagNames[choice3Index]
                (findViewCached(ViewIds.button3) as ScaleButton).text = flagNames[choice4Index]
                (findViewCached(ViewIds.button4) as ScaleButton).text = flagNames[correctIndex]
                savedChoice1 = choice2Index
                savedChoice2 = choice3Index
                savedChoice3 = choice4Index
                savedChoice4 = correctIndex
            }
        }

        // Counted when a question is shown, so the progress text reads, for example, 3/200 while
        // the third of 200 flags is on screen.
        questionNumber += 1
        (findViewCached(ViewIds.progressBar) as ProgressBar).progress = questionNumber
        (findViewCached(ViewIds.progressBar) as ProgressBar).max = flagNames.size
        (findViewCached(ViewIds.progressText) as TextView).text =
            questionNumber.toString() + "/" + (findViewCached(ViewIds.progressBar) as ProgressBar).max
        questionIndex = questionIndex + 1
    }

    public override fun onBackPressed() {
        // Leaving mid-game drops the pending next question, resets both counters and drops the
        // stored rounds.
        handler.removeCallbacksAndMessages(null)
        updateStatistics(0, 0)
        Delete().from(OneToFour::class.java).execute<OneToFour>()
        finish()
    }

    /**
     * Drops a pending delayed step so it can't load a question or open GameOver after this
     * activity is gone, then frees the player.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        releaseMediaPlayer()
        super.onDestroy()
    }

    /**
     * Looks a view up once and reuses it. A null result is not cached, so the lookup runs again on
     * the next call.
     */
    fun findViewCached(resId: Int): View? {
        var cached = viewCache[resId]
        if (cached == null) {
            cached = findViewById(resId)
            if (cached != null) viewCache[resId] = cached
        }
        return cached
    }

    /**
     * Math.random() times 100 gives an int from 0 to 99, and values outside 1 to 4 are drawn
     * again. Example: 0.027 gives 2, which is kept, while 0.55 gives 55, which is redrawn. Each of
     * the four values is equally likely.
     */
    fun pickRandomButton(): Int {
        var choice = (Math.random() * 100).toInt()
        while (choice < 1 || choice > 4) {
            choice = (Math.random() * 100).toInt()
        }
        return choice
    }

    /**
     * Created when the activity is constructed, so it exists by the time onCreate attaches it to
     * the four buttons.
     */
    private val answerClickListener: View.OnClickListener =
        View.OnClickListener { view -> onAnswerClicked(this@AllFlagToName, view) }
}
