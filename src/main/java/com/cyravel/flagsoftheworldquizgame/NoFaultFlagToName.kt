/*
 * Runs a flag-to-name quiz where one wrong answer ends the game. Each round shows a flag and four
 * country names; a correct tap moves on after a delay, and a wrong tap opens GameOver at once.
 * onCreate loads parallel name and flag lists, shuffles the order in which flags are asked, clears
 * stored rounds and calls setupNextQuestion. From there the tap handler drives either
 * advanceAfterDelay, which loops back into setupNextQuestion, or onWrongAnswer. Each answered
 * round is written as a OneToFour row, and the right and wrong counts are kept in PreferenceStore
 * under the no-fault key that is handed to GameOver.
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
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.brivelin.AdsHelper
import app.brivelin.ImmersiveActivity
import app.brivelin.PreferenceStore
import app.brivelin.ViewIds
import com.activeandroid.query.Delete
import com.bestappsfree.scalebutton.ScaleButton
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdView
import database.OneToFour

class NoFaultFlagToName : ImmersiveActivity() {
    /**
     * Read from the settings preferences in onCreate; sounds play only when it equals 1.
     */
    private var soundEnabled = 0

    /**
     * Holds the clip now playing; stopSound releases and clears it before each new clip is
     * created.
     */
    private var player: MediaPlayer? = null

    /**
     * correctIndex and the three option indexes are positions in countryNames and flagResources;
     * correctButton is the button, 1 to 4, that shows correctIndex.
     */
    private var correctIndex = 0
    private var correctButton = 0
    private var option2Index = 0
    private var option3Index = 0
    private var option4Index = 0

    /**
     * questionNumber counts rounds already shown and drives both the progress bar and the end
     * check; position is the next slot to read from shuffledPositions; questionCount is the number
     * of flags loaded.
     */
    private var questionNumber = 0
    private var position = 0
    private var questionCount = 0

    /**
     * Hold the counts last written by saveScore.
     */
    private var wrongCount = 0
    private var rightCount = 0

    private val uiHandler = Handler(Looper.getMainLooper())

    /**
     * Set to 1 for every button at the start of each round; a tap on a wrong button is handled
     * only while its flag is 1.
     */
    private var button1Open = 0
    private var button2Open = 0
    private var button3Open = 0
    private var button4Open = 0

    /**
     * Per-button outcome of the current round, stored by saveRoundToDatabase: 1 untouched, 2
     * tapped and correct, 3 tapped and wrong.
     */
    private var answerState1 = 1
    private var answerState2 = 1
    private var answerState3 = 1
    private var answerState4 = 1

    private var currentFlag = 0
    private var choice1 = 0
    private var choice2 = 0
    private var choice3 = 0
    private var choice4 = 0

    /**
     * A random permutation of 0 until questionCount, built once in onCreate; reading it in order
     * through position asks every flag once, with no repeats, before the game ends.
     */
    private val shuffledPositions = ArrayList<Int>()
    /**
     * Parallel lists: the same index gives a country's name and its flag drawable, so they must
     * stay the same length and order.
     */
    private var countryNames = ArrayList<String>()
    private var flagResources = ArrayList<Int>()

    private var context: Context = this
    /**
     * One listener serves all four buttons; onOptionClicked tells them apart by view id.
     */
    private val optionClickListener = View.OnClickListener { onOptionClicked(it) }

    /**
     * Each animation is shared by several views; the end listener on the right fly-in re-enables
     * the buttons, so taps stay blocked until the buttons have arrived.
     */
    private lateinit var flyInFromRightAnimation: Animation
    private lateinit var flyInFromTopAnimation: Animation

    /**
     * Buttons are disabled first; only the end of flyInFromRightAnimation makes them clickable
     * again.
     */
    private fun startEntranceAnimations() {
        disableOptions()

        val flagBackground = getCachedView(ViewIds.questionImage) as ImageView
        flagBackground.startAnimation(flyInFromTopAnimation)

        val flagImage = getCachedView(ViewIds.flagImage) as ImageView
        flagImage.startAnimation(flyInFromTopAnimation)

        val button1 = getCachedView(ViewIds.button1) as ScaleButton
        button1.startAnimation(flyInFromRightAnimation)

        val button2 = getCachedView(ViewIds.button2) as ScaleButton
        button2.startAnimation(flyInFromRightAnimation)

        val button3 = getCachedView(ViewIds.button3) as ScaleButton
        button3.startAnimation(flyInFromRightAnimation)

        val button4 = getCachedView(ViewIds.button4) as ScaleButton
        button4.startAnimation(flyInFromRightAnimation)
    }

    /**
     * CLEAR_TOP plus finish takes this quiz off the back stack; the extra carries the preference
     * name under which saveScore stored this mode's counts.
     */
    private fun openGameOver() {
        val gameOverIntent = Intent(applicationContext, GameOver::class.java)
        gameOverIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        gameOverIntent.putExtra("prefname", Settings.keys.flagToNameNoFault)
        startActivity(gameOverIntent)
        finish()
    }

    /**
     * Stops and releases the clip, then nulls the reference, so a later call does nothing and a
     * released player is never reused.
     */
    private fun stopSound() {
        player?.let {
            it.stop()
            it.release()
            player = null
        }
    }

    /**
     * Works as a flag pair: correctAnswer == 1 adds one to the stored runtime score, otherwise
     * wrongAnswer == 1 adds one to the stored wrong count, and (0, 0) resets both to zero. If both
     * are 1, only the score rises. Example: with a stored score of 4, saveScore(0, 1) writes 5 and
     * sets rightCount to 5.
     */
    fun saveScore(wrongAnswer: Int, correctAnswer: Int) {
        val prefName = Settings.keys.flagToNameNoFault

        if (correctAnswer == 1) {
            rightCount = PreferenceStore.getInt(
                this,
                PreferenceStore.keyRuntimeScore,
                0,
                prefName
            ) + 1
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyRuntimeScore,
                rightCount,
                prefName
            )
        } else if (wrongAnswer == 1) {
            wrongCount = PreferenceStore.getInt(
                this,
                PreferenceStore.keyWrongCount,
                0,
                prefName
            ) + 1
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyWrongCount,
                wrongCount,
                prefName
            )
        } else {
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyRuntimeScore,
                0,
                prefName
            )
            PreferenceStore.putInt(
                this,
                PreferenceStore.keyWrongCount,
                0,
                prefName
            )
        }
    }

    /**
     * Runs after a correct tap: it blocks further taps, raises the score and saves the round at
     * once, then waits the delay set in resources before moving on.
     */
    fun advanceAfterDelay() {
        disableOptions()
        saveScore(0, 1)
        saveRoundToDatabase()

        uiHandler.postDelayed(
            {
                // setupNextQuestion has already counted the round just answered, so equality means
                // the last flag was answered. Example: with 200 flags, the 200th round sets
                // questionNumber to 200, and a correct tap there opens GameOver.
                if (questionNumber == questionCount) {
                    openGameOver()
                } else {
                    setupNextQuestion()
                }
            },
            resources.getInteger(R.integer.correct_button_click_delay).toLong()
        )
    }

    /**
     * Each call adds one row, so the table holds one row per answered round since the last delete
     * in onCreate or onBackPressed.
     */
    fun saveRoundToDatabase() {
        val answerRecord = OneToFour()
        answerRecord.fiName = currentFlag
        answerRecord.indexNum1 = choice1
        answerRecord.indexNum2 = choice2
        answerRecord.indexNum3 = choice3
        answerRecord.indexNum4 = choice4
        answerRecord.checkIndex1 = answerState1
        answerRecord.checkIndex2 = answerState2
        answerRecord.checkIndex3 = answerState3
        answerRecord.checkIndex4 = answerState4
        answerRecord.save()

        // Reset so the next round starts with every button marked untouched.
        answerState1 = 1
        answerState2 = 1
        answerState3 = 1
        answerState4 = 1
    }

    fun disableOptions() {
        (getCachedView(ViewIds.button1) as ScaleButton).isClickable = false
        (getCachedView(ViewIds.button2) as ScaleButton).isClickable = false
        (getCachedView(ViewIds.button3) as ScaleButton).isClickable = false
        (getCachedView(ViewIds.button4) as ScaleButton).isClickable = false
    }

    fun enableOptions() {
        (getCachedView(ViewIds.button1) as ScaleButton).isClickable = true
        (getCachedView(ViewIds.button2) as ScaleButton).isClickable = true
        (getCachedView(ViewIds.button3) as ScaleButton).isClickable = true
        (getCachedView(ViewIds.button4) as ScaleButton).isClickable = true
    }

    /**
     * Needs at least four flags loaded, because the distractor picks can read up to the fourth
     * pool entry.
     */
    fun setupNextQuestion() {
        // No entrance animation is started once the activity is finishing.
        if (!isFinishing) {
            startEntranceAnimations()
        }

        (getCachedView(ViewIds.button1) as ScaleButton).setBackgroundResource(R.drawable.main_button_background)
        (getCachedView(ViewIds.button2) as ScaleButton).setBackgroundResource(R.drawable.main_button_background)
        (getCachedView(ViewIds.button3) as ScaleButton).setBackgroundResource(R.drawable.main_button_background)
        (getCachedView(ViewIds.button4) as ScaleButton).setBackgroundResource(R.drawable.main_button_background)

        button1Open = 1
        button2Open = 1
        button3Open = 1
        button4Open = 1

        // A fresh random ordering of all flag indexes each round supplies the three wrong options.
        val positionsPool = ArrayList<Int>()
        for (i in 0 until questionCount) {
            positionsPool.add(i)
        }
        positionsPool.shuffle()

        // correctButton picks where the answer goes; correctIndex is the next unasked flag in the
        // shuffled order.
        correctButton = randomAnswerIndex()
        correctIndex = shuffledPositions[position]

        // Each wrong option skips ahead in the pool when it repeats an earlier pick
        var positionCursor = 0
        // The pool is a permutation, so its entries are distinct; only correctIndex can ever
        // collide, and at most one skip happens per round. Example: with pool [5, 2, 9, 7] and
        // correctIndex 2, option2 is 5, option3 skips 2 and takes 9, and option4 is 7.
        option2Index = positionsPool[positionCursor]
        if (correctIndex == option2Index) {
            positionCursor += 1
            option2Index = positionsPool[positionCursor]
        }

        positionCursor += 1
        option3Index = positionsPool[positionCursor]
        if (correctIndex == option3Index || option2Index == option3Index) {
            positionCursor += 1
            option3Index = positionsPool[positionCursor]
        }

        positionCursor += 1
        option4Index = positionsPool[positionCursor]
        if (correctIndex == option4Index ||
            option2Index == option4Index ||
            option3Index == option4Index
        ) {
            positionCursor += 1
            option4Index = positionsPool[positionCursor]
        }

        (getCachedView(ViewIds.flagImage) as ImageView).setBackgroundResource(flagResources[correctIndex])
        // currentFlag and choice1..choice4 record which index sits on each button so
        // saveRoundToDatabase can save the round.
        currentFlag = correctIndex

        // The correct name goes on button correctButton; the distractors fill the other buttons in
        // the order option2, option3, option4.
        when (correctButton) {
            1 -> {
                (getCachedView(ViewIds.button1) as ScaleButton).text = countryNames[correctIndex]
                (getCachedView(ViewIds.button2) as ScaleButton).text = countryNames[option2Index]
                (getCachedView(ViewIds.button3) as ScaleButton).text = countryNames[option3Index]
                (getCachedView(ViewIds.button4) as ScaleButton).text = countryNames[option4Index]
                choice1 = correctIndex
                choice2 = option2Index
                choice3 = option3Index
                choice4 = option4Index
            }

            2 -> {
                (getCachedView(ViewIds.button1) as ScaleButton).text = countryNames[option2Index]
                (getCachedView(ViewIds.button2) as ScaleButton).text = countryNames[correctIndex]
                (getCachedView(ViewIds.button3) as ScaleButton).text = countryNames[option3Index]
                (getCachedView(ViewIds.button4) as ScaleButton).text = countryNames[option4Index]
                choice1 = option2Index
                choice2 = correctIndex
                choice3 = option3Index
                choice4 = option4Index
            }

            3 -> {
                (getCachedView(ViewIds.button1) as ScaleButton).text = countryNames[option2Index]
                (getCachedView(ViewIds.button2) as ScaleButton).text = countryNames[option3Index]
                (getCachedView(ViewIds.button3) as ScaleButton).text = countryNames[correctIndex]
                (getCachedView(ViewIds.button4) as ScaleButton).text = countryNames[option4Index]
                choice1 = option2Index
                choice2 = option3Index
                choice3 = correctIndex
                choice4 = option4Index
            }

            4 -> {
                (getCachedView(ViewIds.button1) as ScaleButton).text = countryNames[option2Index]
                (getCachedView(ViewIds.button2) as ScaleButton).text = countryNames[option3Index]
                (getCachedView(ViewIds.button3) as ScaleButton).text = countryNames[option4Index]
                (getCachedView(ViewIds.button4) as ScaleButton).text = countryNames[correctIndex]
                choice1 = option2Index
                choice2 = option3Index
                choice3 = option4Index
                choice4 = correctIndex
            }
        }

        // Counted when the round is shown, not when it is answered; advanceAfterDelay relies on
        // this for its end check.
        questionNumber += 1
        (getCachedView(ViewIds.progressBar) as ProgressBar).progress = questionNumber
        (getCachedView(ViewIds.progressBar) as ProgressBar).max = countryNames.size
        (getCachedView(ViewIds.progressText) as TextView).text =
            "$questionNumber/${(getCachedView(ViewIds.progressBar) as ProgressBar).max}"
        // Moves the cursor so the next round reads the next shuffled flag.
        position += 1
    }

    /**
     * A tap on the correct button always scores; a tap on any other button counts as wrong only
     * while that button's open flag is 1.
     */
    private fun onOptionClicked(view: View) {
        when (view.id) {
            R.id.button1 -> {
                if (correctButton == 1) {
                    if (soundEnabled == 1) {
                        // Any clip still playing is released before a new one starts, so at most
                        // one MediaPlayer is held at a time.
                        stopSound()
                        player = MediaPlayer.create(this, R.raw.right)
                        player?.start()
                    }
                    (getCachedView(ViewIds.button1) as ScaleButton).setBackgroundResource(R.drawable.btnright)
                    (getCachedView(ViewIds.button1) as ScaleButton).isClickable = false
                    // Marks the round as won on button 1 before advanceAfterDelay saves it.
                    answerState1 = 2
                    advanceAfterDelay()
                } else if (button1Open == 1) {
                    if (soundEnabled == 1) {
                        stopSound()
                        player = MediaPlayer.create(this, R.raw.wrong)
                        player?.start()
                    }
                    // Marks button 1 as the wrong pick before onWrongAnswer saves the round.
                    answerState1 = 3
                    onWrongAnswer(view.id)
                }
            }

            R.id.button2 -> {
                if (correctButton == 2) {
                    if (soundEnabled == 1) {
                        stopSound()
                        player = MediaPlayer.create(this, R.raw.right)
                        player?.start()
                    }
                    (getCachedView(ViewIds.button2) as ScaleButton).setBackgroundResource(R.drawable.btnright)
                    (getCachedView(ViewIds.button2) as ScaleButton).isClickable = false
                    // Same pattern as button 1, for button 2.
                    answerState2 = 2
                    advanceAfterDelay()
                } else if (button2Open == 1) {
                    if (soundEnabled == 1) {
                        stopSound()
                        player = MediaPlayer.create(this, R.raw.wrong)
                        player?.start()
                    }
                    answerState2 = 3
                    onWrongAnswer(view.id)
                }
            }

            R.id.button3 -> {
                if (correctButton == 3) {
                    if (soundEnabled == 1) {
                        stopSound()
                        player = MediaPlayer.create(this, R.raw.right)
                        player?.start()
                    }
                    (getCachedView(ViewIds.button3) as ScaleButton).setBackgroundResource(R.drawable.btnright)
                    (getCachedView(ViewIds.button3) as ScaleButton).isClickable = false
                    // Same pattern as button 1, for button 3.
                    answerState3 = 2
                    advanceAfterDelay()
                } else if (button3Open == 1) {
                    if (soundEnabled == 1) {
                        stopSound()
                        player = MediaPlayer.create(this, R.raw.wrong)
                        player?.start()
                    }
                    answerState3 = 3
                    onWrongAnswer(view.id)
                }
            }

            R.id.button4 -> {
                if (correctButton == 4) {
                    if (soundEnabled == 1) {
                        stopSound()
                        player = MediaPlayer.create(this, R.raw.right)
                        player?.start()
                    }
                    (getCachedView(ViewIds.button4) as ScaleButton).setBackgroundResource(R.drawable.btnright)
                    (getCachedView(ViewIds.button4) as ScaleButton).isClickable = false
                    // Same pattern as button 1, for button 4.
                    answerState4 = 2
                    advanceAfterDelay()
                } else if (button4Open == 1) {
                    if (soundEnabled == 1) {
                        stopSound()
                        player = MediaPlayer.create(this, R.raw.wrong)
                        player?.start()
                    }
                    answerState4 = 3
                    onWrongAnswer(view.id)
                }
            }
        }
    }

    /**
     * The tapped button gets the wrong-answer background and the round is saved with its state-3
     * mark. GameOver then opens at once, with no delay and no change to the stored counts.
     */
    fun onWrongAnswer(optionButtonId: Int) {
        findViewById<Button>(optionButtonId).setBackgroundResource(R.drawable.btnwrong)
        saveRoundToDatabase()
        openGameOver()
    }

    public override fun onBackPressed() {
        // Leaving mid-game drops the pending next question and clears both the stored counts and
        // the saved rounds, so the next run starts from zero.
        uiHandler.removeCallbacksAndMessages(null)
        // Passing both flags as 0 takes saveScore's reset branch.
        saveScore(0, 0)
        Delete().from(OneToFour::class.java).execute<OneToFour>()
        finish()
    }

    override fun onDestroy() {
        // Drops any pending delayed step, so it cannot call setupNextQuestion or openGameOver on a
        // destroyed activity.
        uiHandler.removeCallbacksAndMessages(null)
        stopSound()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before setContentView for the title bar to be removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gameplay_flag_to_name_beginner)
        // While this screen is shown, the volume keys adjust the music stream.
        volumeControlStream = AudioManager.STREAM_MUSIC

        AdsHelper.loadBannerAd(getCachedView(ViewIds.adView) as AdView, this)

        // Defaults to 0, so sounds stay off when the setting was never stored.
        soundEnabled = PreferenceStore.getInt(this, PreferenceStore.keySound, 0, Settings.keys.settingsTag)

        (getCachedView(ViewIds.button1) as ScaleButton).setOnClickListener(optionClickListener)
        (getCachedView(ViewIds.button2) as ScaleButton).setOnClickListener(optionClickListener)
        (getCachedView(ViewIds.button3) as ScaleButton).setOnClickListener(optionClickListener)
        (getCachedView(ViewIds.button4) as ScaleButton).setOnClickListener(optionClickListener)

        // The animations must be loaded before setupNextQuestion runs below, because it starts
        // them; an uninitialized lateinit would throw.
        flyInFromRightAnimation = AnimationUtils.loadAnimation(this, R.anim.fly_in_from_right_buttons)
        flyInFromRightAnimation.interpolator = AnticipateOvershootInterpolator()
        flyInFromRightAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            // The only place the option buttons become clickable again after
            // startEntranceAnimations has disabled them.
            override fun onAnimationEnd(animation: Animation) {
                enableOptions()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        flyInFromTopAnimation = AnimationUtils.loadAnimation(this, R.anim.fly_in_from_top)
        flyInFromTopAnimation.interpolator = AnticipateOvershootInterpolator()

        val adsHelper = AdsHelper()
        countryNames = adsHelper.getFlagNames(context)
        flagResources = adsHelper.getFlagResourceIds(context)

        // The game ends once this many rounds have been answered correctly.
        questionCount = countryNames.size

        for (i in 0 until questionCount) {
            shuffledPositions.add(i)
        }
        shuffledPositions.shuffle()

        // Clears rounds left from an earlier run before the first round is shown.
        Delete().from(OneToFour::class.java).execute<OneToFour>()
        setupNextQuestion()

        val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.question_corner_radius)
        val requestOptions = RequestOptions().centerCrop()
            .transform(CenterCrop(), RoundedCorners(cornerRadius))

        // Loads the question background with center crop and with rounded corners sized by the
        // question_corner_radius dimension.
        Glide.with(context)
            .applyDefaultRequestOptions(requestOptions)
            .load(R.drawable.question_background)
            .into(findViewById<ImageView>(R.id.questionImage))
    }

    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Memoizes findViewById by id. getOrPut treats a stored null as absent, so an id that is not
     * found is looked up again on every call.
     */
    fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) }
    }

    // Picks the button (1 to 4) that holds the correct answer
    fun randomAnswerIndex(): Int {
        // Rejection sampling: Math.random() * 100 truncates to 0..99 and only 1..4 is kept, so
        // each button is equally likely and about one draw in 25 succeeds. Example: 0.037 gives 3,
        // which is accepted; 0.52 gives 52, which is retried.
        var randomIndex: Int
        do {
            randomIndex = (Math.random() * 100).toInt()
        } while (randomIndex < 1 || randomIndex > 4)
        return randomIndex
    }
}
