/*
 * Runs one quiz round in which a country name is shown and the player must tap its flag among four
 * image buttons; one wrong tap ends the round. onCreate loads parallel lists of names and flag
 * images, shuffles the order of questions, clears stored round rows and shows the first question.
 * Each question puts the correct flag in a random slot and fills the other three slots with
 * different flags. A correct tap adds to the score in preferences, writes a OneToFour row and,
 * after a delay, shows the next question or opens GameOver. A wrong tap writes the row and opens
 * GameOver at once, and the buttons stay unclickable while the fly-in animation plays.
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
import com.google.android.gms.ads.AdView

import database.OneToFour

import java.util.Collections

import app.brivelin.AdsHelper
import app.brivelin.ImmersiveActivity
import app.brivelin.PreferenceStore
import app.brivelin.ViewIds

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import com.bumptech.glide.load.resource.bitmap.CenterCrop

/**
 * Per-question state lives in fields, because the click handler, the save step and the delayed
 * callback all read the values that showNextQuestion set.
 */
class NoFaultNameToFlag : ImmersiveActivity() {
    /**
     * Names and flagImages are parallel lists: the same index gives a country's name and its flag
     * drawable, and every flag index in this class refers to both.
     */
    private var countryNames = ArrayList<String>()
    private var flagImages = ArrayList<Int>()
    /**
     * Slot 1–4 that holds the correct flag, compared with the tapped button in
     * onAnswerButtonClicked.
     */
    private var correctButtonNumber = 0
    private var correctFlagIndex = 0
    private var wrongFlagIndex1 = 0
    private var wrongFlagIndex2 = 0
    private var wrongFlagIndex3 = 0
    /**
     * Count of flags, which is also the number of questions in a full round, because
     * onAnswerDelayElapsed ends the round when answeredCount reaches it.
     */
    private var totalFlagCount = 0
    /**
     * Next read position in positionOrder, advanced once per question.
     */
    private var questionPosition = 0

    // Number of questions shown so far in this round.
    private var answeredCount = 0
    /**
     * Shuffled permutation of 0 until totalFlagCount, read in order, so a round asks each flag at
     * most once.
     */
    private val positionOrder = ArrayList<Int>()
    private var wrongAnswerCount = 0
    private var correctAnswerCount = 0
    /**
     * Sounds play only when this is 1; it is read once in onCreate.
     */
    private var soundPreference = 0
    /**
     * At most one player exists at a time, because each sound releases the previous player before
     * creating a new one.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * One animation instance is shared by all four buttons, and its end listener is what makes
     * them clickable again.
     */
    private lateinit var answerFlyInAnim: Animation
    private lateinit var questionFlyInAnim: Animation
    /**
     * The four canMarkWrong fields are set to 1 for each question, and a wrong tap on a button is
     * handled only while its field is 1.
     */
    private var canMarkWrong1 = 0
    private var canMarkWrong2 = 0
    private var canMarkWrong3 = 0
    private var canMarkWrong4 = 0
    /**
     * Snapshot of the question's flag indices (correct one, then what each button shows), written
     * out by saveRoundResult.
     */
    private var correctFlagIndexSaved = 0
    private var flagIndex1Saved = 0
    private var flagIndex2Saved = 0
    private var flagIndex3Saved = 0
    private var flagIndex4Saved = 0

    // 1=not answered, 2=correct, 3=wrong
    private var answerResultButton1 = 1
    private var answerResultButton2 = 1
    private var answerResultButton3 = 1
    private var answerResultButton4 = 1
    private var context: Context = this
    /**
     * Main-looper handler that runs the delayed next step; onBackPressed and onDestroy clear its
     * queue so no question appears after leaving.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One listener serves all four buttons and onAnswerButtonClicked tells them apart by view id.
     */
    private val answerButtonClickListener = View.OnClickListener { v ->
        onAnswerButtonClicked(v)
    }

    /**
     * Window features must be requested before content is added, so requestWindowFeature comes
     * before super.onCreate and setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.gameplay_name_to_flag_beginner)
        // Hardware volume keys then adjust the music stream, which is the stream the answer sounds
        // use.
        volumeControlStream = AudioManager.STREAM_MUSIC

        AdsHelper.loadBannerAd(findCachedView(ViewIds.adView) as AdView, this)

        soundPreference = PreferenceStore.getInt(
            this,
            PreferenceStore.keySound,
            0,
            Settings.keys.settingsTag
        )
        val helper = AdsHelper()
        countryNames = helper.getFlagNames(context)
        flagImages = helper.getFlagResourceIds(context)
        totalFlagCount = countryNames.size
        // Builds the identity order 0..n-1 and shuffles it; with 3 flags, [0,1,2] might become
        // [2,0,1], asking flag 2 first.
        for (z in 0 until totalFlagCount) {
            positionOrder.add(z)
        }
        Collections.shuffle(positionOrder)
        // The !! throws if the layout has no such view, since findCachedView returns null for a
        // missing id.
        findCachedView(ViewIds.imageButton1)!!
            .setOnClickListener(answerButtonClickListener)
        findCachedView(ViewIds.imageButton2)!!
            .setOnClickListener(answerButtonClickListener)
        findCachedView(ViewIds.imageButton3)!!
            .setOnClickListener(answerButtonClickListener)
        findCachedView(ViewIds.imageButton4)!!
            .setOnClickListener(answerButtonClickListener)
        answerFlyInAnim = AnimationUtils.loadAnimation(
            this,
            R.anim.fly_in_from_right_image_buttons
        )
        answerFlyInAnim.setInterpolator(AnticipateOvershootInterpolator())
        // Buttons become clickable again only when the fly-in ends, which stops taps on flags that
        // are still moving in.
        answerFlyInAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                enableAnswerButtons()
            }
        })
        // The question animation has no listener, so only the answer buttons gate input.
        questionFlyInAnim = AnimationUtils.loadAnimation(this, R.anim.fly_in_from_top)
        questionFlyInAnim.setInterpolator(AnticipateOvershootInterpolator())


        // Clear any leftover round data from a previous session.
        Delete().from(OneToFour::class.java).execute<OneToFour>()
        // Must run after the lists and both animations are set up, since showNextQuestion reads
        // all of them (an uninitialised lateinit animation would throw).
        showNextQuestion()
        // Loads the question background with center-crop and corners rounded by a dimension
        // resource radius.
        val radius = context.resources.getDimensionPixelSize(R.dimen.question_corner_radius)
        val requestOptions = RequestOptions().centerCrop().transform(CenterCrop(), RoundedCorners(radius))
        Glide.with(context).applyDefaultRequestOptions(requestOptions)
            .load(R.drawable.question_background)
            .into(findViewById<ImageView>(R.id.questionImage))
    }

    /**
     * Sets up one question: starts the entry animations (which lock the buttons), picks the
     * correct and three other flags, places them on the buttons, records them for saving and
     * advances the progress display.
     */
    fun showNextQuestion() {
        // Animations are skipped while the activity is finishing, so the buttons are not disabled
        // then.
        if (!isFinishing) {
            playEntryAnimations()
        }

        // Reset all answer button backgrounds to neutral state.
        findCachedView(ViewIds.imageButton1)!!
            .setBackgroundResource(R.drawable.answer_image_background)
        findCachedView(ViewIds.imageButton2)!!
            .setBackgroundResource(R.drawable.answer_image_background)
        findCachedView(ViewIds.imageButton3)!!
            .setBackgroundResource(R.drawable.answer_image_background)
        findCachedView(ViewIds.imageButton4)!!
            .setBackgroundResource(R.drawable.answer_image_background)
        // Reopens every button for wrong-answer handling on the new question.
        canMarkWrong1 = 1
        canMarkWrong2 = 1
        canMarkWrong3 = 1
        canMarkWrong4 = 1
        // A fresh shuffle of every flag index serves as the pool for the three other flags,
        // separate from positionOrder.
        val indices = ArrayList<Int>()
        for (z in 0 until totalFlagCount) {
            indices.add(z)
        }
        Collections.shuffle(indices)
        // Decides which button slot receives the correct flag.
        correctButtonNumber = randomCorrectPosition() // 1, 2, 3, or 4

        // Pick a random flag for the question name prompt.
        correctFlagIndex = positionOrder[questionPosition]

        // Pick 3 random wrong flag indices; ensure none match the correct answer or each other.
        var offset = 0
        wrongFlagIndex1 = indices[offset++]
        if (correctFlagIndex == wrongFlagIndex1) {
            wrongFlagIndex1 = indices[offset++]
        }
        wrongFlagIndex2 = indices[offset++]
        if (correctFlagIndex == wrongFlagIndex2 || wrongFlagIndex1 == wrongFlagIndex2) {
            wrongFlagIndex2 = indices[offset++]
        }
        wrongFlagIndex3 = indices[offset++]
        if (correctFlagIndex == wrongFlagIndex3 || wrongFlagIndex1 == wrongFlagIndex3 ||
            wrongFlagIndex2 == wrongFlagIndex3
        ) {
            wrongFlagIndex3 = indices[offset++]
        }
        (findCachedView(ViewIds.questionText) as TextView).text = countryNames[correctFlagIndex]

        // Save the question state so it can be written to the database after each answer.
        correctFlagIndexSaved = correctFlagIndex

        // Assign flags to buttons based on which slot contains the correct answer.
        when (correctButtonNumber) {
            1 -> {
                (findCachedView(ViewIds.imageButton1) as ScaleImageButton).setImageResource(
                    flagImages[correctFlagIndex]
                )
                (findCachedView(ViewIds.imageButton2) as ScaleImageButton).setImageResource(
                    flagImages[wrongFlagIndex1]
                )
                (findCachedView(ViewIds.imageButton3) as ScaleImageButton).setImageResource(
                    flagImages[wrongFlagIndex2]
                )
                (findCachedView(ViewIds.imageButton4) as ScaleImageButton).setImageResource(
                    flagImages[wrongFlagIndex3]
                )
                // The saved indices mirror exactly what each button shows, so the stored row can
                // be rebuilt button by button.
                flagIndex1Saved = correctFlagIndex
                flagIndex2Saved = wrongFlagIndex1
                flagIndex3Saved = wrongFlagIndex2
                flagIndex4Saved = wrongFlagIndex3
            }

            2 -> {
                (findCachedView(ViewIds.imageButton1) as ScaleImageButton).setImageResource(
                    flagImages[wrongFlagIndex1]
                )
                (findCachedView(ViewIds.imageButton2) as ScaleImageButton).setImageResource(
                    flagImages[correctFlagIndex]
                )
                (findCachedView(ViewIds.imageButton3) as ScaleImageButton).setImageResource(
                    flagImages[wrongFlagIndex2]
                )
                (findCachedView(ViewIds.imageButton4) as ScaleImageButton).setImageResource(
                    flagImages[wrongFlagIndex3]
                )
                flagIndex1Saved = wrongFlagIndex1
                flagIndex2Saved = correctFlagIndex
                flagIndex3Saved = wrongFlagIndex2
                flagIndex4Saved = wrongFlagIndex3
            }

            3 -> {
                (findCachedView(ViewIds.imageButton1) as ScaleImageButton).setImageResource(
                    flagImages[wrongFlagIndex1]
                )
                (findCachedView(ViewIds.imageButton2) as ScaleImageButton).setImageResource(
                    flagImages[wrongFlagIndex2]
                )
                (findCachedView(ViewIds.imageButton3) as ScaleImageButton).setImageResource(
                    flagImages[correctFlagIndex]
                )
                (findCachedView(ViewIds.imageButton4) as ScaleImageButton).setImageResource(
                    flagImages[wrongFlagIndex3]
                )
                flagIndex1Saved = wrongFlagIndex1
                flagIndex2Saved = wrongFlagIndex2
                flagIndex3Saved = correctFlagIndex
                flagIndex4Saved = wrongFlagIndex3
            }

            4 -> {
                (findCachedView(ViewIds.imageButton1) as ScaleImageButton).setImageResource(
                    flagImages[wrongFlagIndex1]
                )
                (findCachedView(ViewIds.imageButton2) as ScaleImageButton).setImageResource(
                    flagImages[wrongFlagIndex2]
                )
                (findCachedView(ViewIds.imageButton3) as ScaleImageButton).setImageResource(
                    flagImages[wrongFlagIndex3]
                )
                (findCachedView(ViewIds.imageButton4) as ScaleImageButton).setImageResource(
                    flagImages[correctFlagIndex]
                )
                flagIndex1Saved = wrongFlagIndex1
                flagIndex2Saved = wrongFlagIndex2
                flagIndex3Saved = wrongFlagIndex3
                flagIndex4Saved = correctFlagIndex
            }
        }

        // Update the progress bar to reflect the question the user is about to answer.
        ++answeredCount
        (findCachedView(ViewIds.progressBar) as ProgressBar).progress = answeredCount
        (findCachedView(ViewIds.progressBar) as ProgressBar).max = countryNames.size
        (findCachedView(ViewIds.progressText) as TextView).text = answeredCount.toString() + "/" +
                (findCachedView(ViewIds.progressBar) as ProgressBar).max
        // answeredCount and questionPosition step together, so they stay equal. The progress max
        // is the flag count: with 10 flags the text reads "1/10" on the first question and
        // "10/10" on the last.
        ++questionPosition
    }

    /**
     * Locks the buttons first, and answerFlyInAnim's end listener unlocks them; the question image
     * and text share one animation instance.
     */
    private fun playEntryAnimations() {
        disableAnswerButtons()
        (findCachedView(ViewIds.questionImage) as ImageView).startAnimation(questionFlyInAnim)
        (findCachedView(ViewIds.questionText) as TextView).startAnimation(questionFlyInAnim)
        (findCachedView(ViewIds.imageButton1) as ScaleImageButton).startAnimation(answerFlyInAnim)
        (findCachedView(ViewIds.imageButton2) as ScaleImageButton).startAnimation(answerFlyInAnim)
        (findCachedView(ViewIds.imageButton3) as ScaleImageButton).startAnimation(answerFlyInAnim)
        (findCachedView(ViewIds.imageButton4) as ScaleImageButton).startAnimation(answerFlyInAnim)
    }

    /**
     * For the tapped button, a match with correctButtonNumber marks it right (result 2) and
     * schedules the next step; otherwise, if its canMarkWrong flag is 1, it marks it wrong (result
     * 3) and ends the round.
     */
    private fun onAnswerButtonClicked(buttonView: View) {
        when (buttonView.id) {
            R.id.imageButton1 -> {
                if (correctButtonNumber == 1) {
                    if (soundPreference == 1) {
                        // The old player is released before creating a new one, so sounds cut off
                        // rather than stack up.
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        mediaPlayer?.start()
                    }
                    (findCachedView(ViewIds.imageButton1) as ScaleImageButton)
                        .setBackgroundResource(R.drawable.right_image_background)
                    // The result code 2 must be set before scheduleNextQuestion, because that call
                    // writes and then resets these result fields.
                    answerResultButton1 = 2
                    scheduleNextQuestion()
                } else if (canMarkWrong1 == 1) {
                    if (soundPreference == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        mediaPlayer?.start()
                    }
                    // Result code 3 is stored before onWrongAnswer saves the row.
                    answerResultButton1 = 3
                    onWrongAnswer(buttonView.id)
                }
            }

            // Same handling as the first button, for slot 2.
            R.id.imageButton2 -> {
                if (correctButtonNumber == 2) {
                    if (soundPreference == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        mediaPlayer?.start()
                    }
                    (findCachedView(ViewIds.imageButton2) as ScaleImageButton)
                        .setBackgroundResource(R.drawable.right_image_background)
                    answerResultButton2 = 2
                    scheduleNextQuestion()
                } else if (canMarkWrong2 == 1) {
                    if (soundPreference == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        mediaPlayer?.start()
                    }
                    answerResultButton2 = 3
                    onWrongAnswer(buttonView.id)
                }
            }

            R.id.imageButton3 -> {
                if (correctButtonNumber == 3) {
                    if (soundPreference == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        mediaPlayer?.start()
                    }
                    (findCachedView(ViewIds.imageButton3) as ScaleImageButton)
                        .setBackgroundResource(R.drawable.right_image_background)
                    answerResultButton3 = 2
                    scheduleNextQuestion()
                } else if (canMarkWrong3 == 1) {
                    if (soundPreference == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        mediaPlayer?.start()
                    }
                    answerResultButton3 = 3
                    onWrongAnswer(buttonView.id)
                }
            }

            R.id.imageButton4 -> {
                if (correctButtonNumber == 4) {
                    if (soundPreference == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.right)
                        mediaPlayer?.start()
                    }
                    (findCachedView(ViewIds.imageButton4) as ScaleImageButton)
                        .setBackgroundResource(R.drawable.right_image_background)
                    answerResultButton4 = 2
                    scheduleNextQuestion()
                } else if (canMarkWrong4 == 1) {
                    if (soundPreference == 1) {
                        releaseMediaPlayer()
                        mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        mediaPlayer?.start()
                    }
                    answerResultButton4 = 3
                    onWrongAnswer(buttonView.id)
                }
            }
        }
    }

    /**
     * Does nothing when no player exists, so each click and onDestroy can call it unconditionally.
     */
    private fun releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    /**
     * When right is 1, the stored score goes up by one. Otherwise, when wrong is 1, the stored
     * wrong count goes up by one. Anything else resets both to 0. Each update starts from the stored
     * value, not the field, so the counts carry across calls.
     */
    fun saveScores(wrong: Int, right: Int) {
        // Right is checked first, so saveScores(1, 1) counts only a right answer. Example: stored
        // score 4, saveScores(0, 1) reads 4 and writes 5.
        when {
            right == 1 -> {
                correctAnswerCount = PreferenceStore.getInt(
                    this, PreferenceStore.keyRuntimeScore, 0,
                    Settings.keys.nameToFlagNoFault
                )
                correctAnswerCount++
                PreferenceStore.putInt(
                    this,
                    PreferenceStore.keyRuntimeScore,
                    correctAnswerCount,
                    Settings.keys.nameToFlagNoFault
                )
            }

            wrong == 1 -> {
                wrongAnswerCount = PreferenceStore.getInt(
                    this,
                    PreferenceStore.keyWrongCount, 0,
                    Settings.keys.nameToFlagNoFault
                )
                wrongAnswerCount++
                PreferenceStore.putInt(
                    this,
                    PreferenceStore.keyWrongCount,
                    wrongAnswerCount,
                    Settings.keys.nameToFlagNoFault
                )
            }

            else -> {
                // saveScores(0, 0) from onBackPressed zeroes both stored counts under this mode's
                // preference name.
                PreferenceStore.putInt(
                    this,
                    PreferenceStore.keyRuntimeScore,
                    0,
                    Settings.keys.nameToFlagNoFault
                )
                PreferenceStore.putInt(
                    this,
                    PreferenceStore.keyWrongCount,
                    0,
                    Settings.keys.nameToFlagNoFault
                )
            }
        }
    }

    /**
     * Handles a correct tap: buttons are locked first so no second tap lands during the delay,
     * then the score and round row are saved, then the next step waits for the delay from the
     * integer resource.
     */
    fun scheduleNextQuestion() {
        disableAnswerButtons()
        saveScores(0, 1)
        // Runs after the click handler has set the result code, and resets the codes to 1 for the
        // next question.
        saveRoundResult()
        handler.postDelayed(
            { onAnswerDelayElapsed() },
            resources.getInteger(R.integer.correct_button_click_delay).toLong()
        )
    }

    /**
     * Writes one OneToFour row per answered question: the correct flag index, the flag on each
     * button and each button's result code (1, 2 or 3), then resets the codes so the next question
     * starts unanswered.
     */
    fun saveRoundResult() {
        val round = OneToFour()
        round.fiName = correctFlagIndexSaved
        round.indexNum1 = flagIndex1Saved
        round.indexNum2 = flagIndex2Saved
        round.indexNum3 = flagIndex3Saved
        round.indexNum4 = flagIndex4Saved
        round.checkIndex1 = answerResultButton1
        round.checkIndex2 = answerResultButton2
        round.checkIndex3 = answerResultButton3
        round.checkIndex4 = answerResultButton4
        round.save()
        answerResultButton1 = 1
        answerResultButton2 = 1
        answerResultButton3 = 1
        answerResultButton4 = 1
    }

    override fun onBackPressed() {
        // This drops the pending next question, resets the stored score and clears this round's
        // rows, so leaving mid-round keeps none of it.
        handler.removeCallbacksAndMessages(null)
        saveScores(0, 0)
        Delete().from(OneToFour::class.java).execute<OneToFour>()
        finish()
    }

    /**
     * Clearing queued callbacks here keeps onAnswerDelayElapsed from opening a question or
     * GameOver after the activity is gone.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        releaseMediaPlayer()
        super.onDestroy()
    }

    /**
     * While clickable is false, taps do not reach answerButtonClickListener.
     */
    fun disableAnswerButtons() {
        (findCachedView(ViewIds.imageButton1) as ScaleImageButton).isClickable = false
        (findCachedView(ViewIds.imageButton2) as ScaleImageButton).isClickable = false
        (findCachedView(ViewIds.imageButton3) as ScaleImageButton).isClickable = false
        (findCachedView(ViewIds.imageButton4) as ScaleImageButton).isClickable = false
    }

    /**
     * Called only from answerFlyInAnim's end listener.
     */
    fun enableAnswerButtons() {
        (findCachedView(ViewIds.imageButton1) as ScaleImageButton).isClickable = true
        (findCachedView(ViewIds.imageButton2) as ScaleImageButton).isClickable = true
        (findCachedView(ViewIds.imageButton3) as ScaleImageButton).isClickable = true
        (findCachedView(ViewIds.imageButton4) as ScaleImageButton).isClickable = true
    }

    // Returns a random value in the range 1–4.
    fun randomCorrectPosition(): Int {
        // Math.random()*100 truncates to 0..99 and the loop retries until the value is 1..4; e.g.
        // 0.03 gives 3 and is returned, 0.57 gives 57 and is retried.
        var pos: Int
        do {
            pos = (Math.random() * 100).toInt()
        } while (pos < 1 || pos > 4)
        return pos
    }

    /**
     * Saves the row with the wrong result code, then ends the round.
     */
    fun onWrongAnswer(buttonId: Int) {
        saveRoundResult()
        openGameOver()
    }

    /**
     * Example with 10 flags: after the tenth question answeredCount is 10 and GameOver opens;
     * before that the next question is shown.
     */
    private fun onAnswerDelayElapsed() {
        if (answeredCount == totalFlagCount) {
            openGameOver()
        } else {
            showNextQuestion()
        }
    }

    /**
     * Starts GameOver and finishes this activity so Back does not return to a finished round.
     */
    private fun openGameOver() {
        val gameOverIntent = Intent(applicationContext, GameOver::class.java)
        gameOverIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Passes this mode's preference name, the same one saveScores writes under, so GameOver
        // can read this round's counts.
        gameOverIntent.putExtra("prefname", Settings.keys.nameToFlagNoFault)
        startActivity(gameOverIntent)
        finish()
    }

    /**
     * Maps view ids to views already found, so repeated lookups skip findViewById.
     */
    var viewCache = mutableMapOf<Int, View>()

    /**
     * Returns the cached view or looks it up; a missing id returns null and is not cached, so a
     * later call searches again.
     */
    fun findCachedView(id: Int): View? {
        var v = viewCache[id]
        if (v == null) {
            v = findViewById<View>(id)
            if (v != null) {
                viewCache[id] = v
            }
        }
        return v
    }
}
