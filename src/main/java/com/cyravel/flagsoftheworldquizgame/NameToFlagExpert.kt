/*
 * Runs a timed quiz round: the player reads a flag's name and taps the matching flag among eight
 * image buttons. onCreate loads parallel lists of names and images, shuffles the question order,
 * clears the OneToEight table, shows the first question and starts a background thread that counts
 * 60 seconds for the whole round. Every tap goes through onAnswerClick. A wrong tap marks its
 * button once. The right tap locks the buttons, raises the stored score, writes the question's row
 * through saveAnswer and, after a delay, loads the next question. When the clock reaches 60, or
 * every flag has been asked and the clock is forced to 60, checkGameEnd saves any open question
 * and opens GameOver; back or destroy set stopFlag so that nothing more happens.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdView

import database.OneToEight

import app.brivelin.AdsHelper
import app.brivelin.ImmersiveActivity
import app.brivelin.PreferenceStore
import app.brivelin.ViewIds

/**
 * Most state lives in plain fields used on the main thread. The timer thread also reads
 * timerSeconds, stopFlag and wrongCount, and writes timerSeconds.
 */
class NameToFlagExpert : ImmersiveActivity() {
    /**
     * Button number 1..8 that shows the correct flag for the current question; randomButton picks
     * it and onAnswerClick compares each tap against it.
     */
    private var correctButton = 0
    /**
     * option1Index..option7Index are indices into flagNames and flagResIds of the seven wrong
     * flags, placed in this order on the buttons other than correctButton.
     */
    private var option1Index = 0
    private var option2Index = 0
    private var option3Index = 0
    private var option4Index = 0
    private var option5Index = 0
    private var option6Index = 0
    private var option7Index = 0
    /**
     * Seconds elapsed in the whole round, 0..60, and never reset between questions. The timer
     * thread raises it each second and updateTimerUi on the main thread can force it to 60, so
     * both threads write it.
     */
    @Volatile private var timerSeconds = 0
    /**
     * Set to 1 when every flag has been asked or the screen is leaving; updateTimerUi then forces
     * timerSeconds to 60 so the timer loop stops.
     */
    private var timeUp = 0
    /**
     * Next slot of questionOrder to ask; loadQuestion advances it after reading it.
     */
    private var position = 0
    /**
     * 1 once back was pressed or the activity was destroyed; checkGameEnd then opens nothing.
     */
    private var stopFlag = 0
    /**
     * Copy of the stored wrong count, refreshed by updateStats and handed to checkGameEnd by the
     * timer thread.
     */
    private var wrongCount = 0
    /**
     * Copy of the stored score, refreshed by updateStats.
     */
    private var runtimeScore = 0
    /**
     * canMarkWrong1..8 are 1 while a wrong tap on that button can still play the sound, turn it
     * red and mark the question. Each is cleared after its first wrong tap, so repeat taps do
     * nothing, and loadQuestion sets it back to 1.
     */
    private var canMarkWrong1 = 1
    private var canMarkWrong2 = 1
    private var canMarkWrong3 = 1
    private var canMarkWrong4 = 1
    private var canMarkWrong5 = 1
    private var canMarkWrong6 = 1
    private var canMarkWrong7 = 1
    private var canMarkWrong8 = 1
    /**
     * 1 once any wrong button was tapped in this question, so the question adds exactly one to the
     * stored wrong count however many wrong buttons were tapped.
     */
    private var hadWrong = 0
    /**
     * True once saveAnswer has written the current question, which stops checkGameEnd from writing
     * it a second time; loadQuestion resets it.
     */
    private var answerSaved = false
    /**
     * checkIndex1..8 hold each button's tap state for the saved row: 1 untouched, 2 tapped and
     * correct, 3 tapped and wrong. saveAnswer puts them back to 1.
     */
    private var checkIndex1 = 1
    private var checkIndex2 = 1
    private var checkIndex3 = 1
    private var checkIndex4 = 1
    private var checkIndex5 = 1
    private var checkIndex6 = 1
    private var checkIndex7 = 1
    private var checkIndex8 = 1
    /**
     * Index of the flag asked in the current question, stored with its row.
     */
    private var fiName = 0
    /**
     * indexNum1..8 hold the flag index shown on each button, in button order, so a saved row keeps
     * all eight choices of its question.
     */
    private var indexNum1 = 0
    private var indexNum2 = 0
    private var indexNum3 = 0
    private var indexNum4 = 0
    private var indexNum5 = 0
    private var indexNum6 = 0
    private var indexNum7 = 0
    private var indexNum8 = 0
    /**
     * Main-thread handler. The timer thread reaches the UI through it, and it carries the delayed
     * step to the next question; onDestroy empties it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * At most one player is held at a time; stopSound releases it before a new one is created.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * One animation object shared by the question image and text.
     */
    private lateinit var flyInFromTopAnimation: Animation
    /**
     * One animation object shared by all eight buttons; its end listener set in onCreate makes the
     * buttons clickable again.
     */
    private lateinit var flyInFromRightAnimation: Animation

    /**
     * Every flag index 0..flagCount-1 in one shuffled order, built once in onCreate.
     */
    private val questionOrder: MutableList<Int> = ArrayList()
    /**
     * Parallel lists: the name at an index belongs to the image resource at the same index.
     */
    private var flagNames: MutableList<String> = ArrayList()
    private var flagResIds: MutableList<Int> = ArrayList()
    private val context: Context = this
    /**
     * Size of flagNames. loadQuestion needs at least eight flags to fill eight buttons with
     * different flags.
     */
    private var flagCount = 0
    /**
     * Sound preference; 1 plays the right and wrong sounds.
     */
    private var soundOn = 0
    /**
     * Number of questions shown so far. It rises together with position, and advanceQuestion ends
     * the round when it equals flagCount.
     */
    private var answeredCount = 0
    /**
     * Index of the flag being asked now, read from questionOrder.
     */
    private var flagPosition = 0

    /**
     * One listener for all eight buttons; onAnswerClick tells them apart by view id.
     */
    private val answerClickListener = View.OnClickListener { v -> onAnswerClick(v) }


    /**
     * Buttons are disabled before the fly-in. The right-side animation's end listener enables them
     * again, so taps during the animation are ignored.
     */
    private fun startFlyInAnimations() {
        disableButtons()
        findViewById<ImageView>(ViewIds.questionImage).startAnimation(flyInFromTopAnimation)
        findViewById<TextView>(ViewIds.questionText).startAnimation(flyInFromTopAnimation)
        findViewById<ScaleImageButton>(ViewIds.imageButton1).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleImageButton>(ViewIds.imageButton2).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleImageButton>(ViewIds.imageButton3).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleImageButton>(ViewIds.imageButton4).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleImageButton>(ViewIds.imageButton5).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleImageButton>(ViewIds.imageButton6).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleImageButton>(ViewIds.imageButton7).startAnimation(flyInFromRightAnimation)
        findViewById<ScaleImageButton>(ViewIds.imageButton8).startAnimation(flyInFromRightAnimation)
    }

    /**
     * Runs on the main thread after the delay that follows a correct answer. Once all flags have
     * been asked it only sets timeUp, and the round ends on the timer's next update, up to a
     * couple of seconds later.
     */
    private fun advanceQuestion() {
        if (answeredCount == flagCount) {
            timeUp = 1
        } else {
            loadQuestion()
        }
    }

    /**
     * The prefname extra tells GameOver which preference group holds this mode's score and wrong
     * count; finish removes the quiz screen from the back stack.
     */
    private fun openGameOver() {
        val intent = Intent(applicationContext, GameOver::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("prefname", Settings.keys.nameToFlagExpert)
        startActivity(intent)
        finish()
    }

    /**
     * The eight branches differ only in the button number. Example: correctButton is 3 and the
     * player taps 5 and then 3. Button 5 gets checkIndex5 = 3 and hadWrong = 1. Button 3 gets
     * checkIndex3 = 2 and calls onCorrectAnswer, which saves both marks and counts one right
     * answer and one wrong question.
     */
    private fun onAnswerClick(view: View) {
        when (view.id) {
            R.id.imageButton1 -> if (correctButton == 1) {
                if (soundOn == 1) {
                    // Cuts off any sound still playing so that sounds do not overlap.
                    stopSound()
                    mediaPlayer = MediaPlayer.create(this, R.raw.right)
                    mediaPlayer?.start()
                }
                findViewById<ScaleImageButton>(ViewIds.imageButton1).setBackgroundResource(R.drawable.right_image_background)
                // Must be set before onCorrectAnswer, which saves the checkIndex values and then
                // resets them.
                checkIndex1 = 2
                onCorrectAnswer()
            } else if (canMarkWrong1 == 1) {
                if (soundOn == 1) {
                    stopSound()
                    mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                    mediaPlayer?.start()
                }
                findViewById<ScaleImageButton>(ViewIds.imageButton1).setBackgroundResource(R.drawable.wrong_image_background)
                checkIndex1 = 3
                // Read by onCorrectAnswer and checkGameEnd to add this question to the wrong
                // count.
                hadWrong = 1
                canMarkWrong1 = 0
            }

            R.id.imageButton2 -> if (correctButton == 2) {
                if (soundOn == 1) {
                    stopSound()
                    mediaPlayer = MediaPlayer.create(this, R.raw.right)
                    mediaPlayer?.start()
                }
                findViewById<ScaleImageButton>(ViewIds.imageButton2).setBackgroundResource(R.drawable.right_image_background)
                checkIndex2 = 2
                onCorrectAnswer()
            } else if (canMarkWrong2 == 1) {
                if (soundOn == 1) {
                    stopSound()
                    mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                    mediaPlayer?.start()
                }
                findViewById<ScaleImageButton>(ViewIds.imageButton2).setBackgroundResource(R.drawable.wrong_image_background)
                checkIndex2 = 3
                hadWrong = 1
                canMarkWrong2 = 0
            }

            R.id.imageButton3 -> if (correctButton == 3) {
                if (soundOn == 1) {
                    stopSound()
                    mediaPlayer = MediaPlayer.create(this, R.raw.right)
                    mediaPlayer?.start()
                }
                findViewById<ScaleImageButton>(ViewIds.imageButton3).setBackgroundResource(R.drawable.right_image_background)
                checkIndex3 = 2
                onCorrectAnswer()
            } else if (canMarkWrong3 == 1) {
                if (soundOn == 1) {
                    stopSound()
                    mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                    mediaPlayer?.start()
                }
                findViewById<ScaleImageButton>(ViewIds.imageButton3).setBackgroundResource(R.drawable.wrong_image_background)
                checkIndex3 = 3
                hadWrong = 1
                canMarkWrong3 = 0
            }

            R.id.imageButton4 -> if (correctButton == 4) {
                if (soundOn == 1) {
                    stopSound()
                    mediaPlayer = MediaPlayer.create(this, R.raw.right)
                    mediaPlayer?.start()
                }
                findViewById<ScaleImageButton>(ViewIds.imageButton4).setBackgroundResource(R.drawable.right_image_background)
                checkIndex4 = 2
                onCorrectAnswer()
            } else if (canMarkWrong4 == 1) {
                if (soundOn == 1) {
                    stopSound()
                    mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                    mediaPlayer?.start()
                }
                findViewById<ScaleImageButton>(ViewIds.imageButton4).setBackgroundResource(R.drawable.wrong_image_background)
                checkIndex4 = 3
                hadWrong = 1
                canMarkWrong4 = 0
            }

            R.id.imageButton5 -> if (correctButton == 5) {
                if (soundOn == 1) {
                    stopSound()
                    mediaPlayer = MediaPlayer.create(this, R.raw.right)
                    mediaPlayer?.start()
                }
                findViewById<ScaleImageButton>(ViewIds.imageButton5).setBackgroundResource(R.drawable.right_image_background)
                checkIndex5 = 2
                onCorrectAnswer()
            } else if (canMarkWrong5 == 1) {
                if (soundOn == 1) {
                    stopSound()
                    mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                    mediaPlayer?.start()
                }
                findViewById<ScaleImageButton>(ViewIds.imageButton5).setBackgroundResource(R.drawable.wrong_image_background)
                checkIndex5 = 3
                hadWrong = 1
                canMarkWrong5 = 0
            }

            R.id.imageButton6 -> if (correctButton == 6) {
                if (soundOn == 1) {
                    stopSound()
                    mediaPlayer = MediaPlayer.create(this, R.raw.right)
                    mediaPlayer?.start()
                }
                findViewById<ScaleImageButton>(ViewIds.imageButton6).setBackgroundResource(R.drawable.right_image_background)
                checkIndex6 = 2
                onCorrectAnswer()
            } else if (canMarkWrong6 == 1) {
                if (soundOn == 1) {
                    stopSound()
                    mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                    mediaPlayer?.start()
                }
                findViewById<ScaleImageButton>(ViewIds.imageButton6).setBackgroundResource(R.drawable.wrong_image_background)
                checkIndex6 = 3
                hadWrong = 1
                canMarkWrong6 = 0
            }

            R.id.imageButton7 -> if (correctButton == 7) {
                if (soundOn == 1) {
                    stopSound()
                    mediaPlayer = MediaPlayer.create(this, R.raw.right)
                    mediaPlayer?.start()
                }
                findViewById<ScaleImageButton>(ViewIds.imageButton7).setBackgroundResource(R.drawable.right_image_background)
                checkIndex7 = 2
                onCorrectAnswer()
            } else if (canMarkWrong7 == 1) {
                if (soundOn == 1) {
                    stopSound()
                    mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                    mediaPlayer?.start()
                }
                findViewById<ScaleImageButton>(ViewIds.imageButton7).setBackgroundResource(R.drawable.wrong_image_background)
                checkIndex7 = 3
                hadWrong = 1
                canMarkWrong7 = 0
            }

            R.id.imageButton8 -> if (correctButton == 8) {
                if (soundOn == 1) {
                    stopSound()
                    mediaPlayer = MediaPlayer.create(this, R.raw.right)
                    mediaPlayer?.start()
                }
                findViewById<ScaleImageButton>(ViewIds.imageButton8).setBackgroundResource(R.drawable.right_image_background)
                checkIndex8 = 2
                onCorrectAnswer()
            } else if (canMarkWrong8 == 1) {
                if (soundOn == 1) {
                    stopSound()
                    mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                    mediaPlayer?.start()
                }
                findViewById<ScaleImageButton>(ViewIds.imageButton8).setBackgroundResource(R.drawable.wrong_image_background)
                checkIndex8 = 3
                hadWrong = 1
                canMarkWrong8 = 0
            }
        }
    }

    /**
     * Runs on its own thread, started in onCreate. It ticks once a second for at most 60 ticks and
     * posts every UI change through the handler. The loop stops early only when updateTimerUi has
     * forced timerSeconds to 60. An interrupt during sleep is printed and the count goes on.
     * Afterwards it calls checkGameEnd on this thread with the stopFlag and wrongCount values of
     * that moment.
     */
    private fun runTimer() {
        while (timerSeconds < 60) {
            timerSeconds++
            handler.post { updateTimerUi() }
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        checkGameEnd(stopFlag, wrongCount)
    }

    /**
     * Runs on the main thread; with 12 seconds gone the text reads "12/60". Forcing timerSeconds
     * to 60 here is how timeUp reaches the timer loop.
     */
    private fun updateTimerUi() {
        val progressBar = findViewById<ProgressBar>(ViewIds.progressBar)
        progressBar.progress = timerSeconds
        findViewById<TextView>(ViewIds.progressText).text = "$timerSeconds/${progressBar.max}"
        if (timeUp == 1) {
            timerSeconds = 60
        }
    }

    private fun stopSound() {
        // Taken into a local so that the null check and release act on the same player.
        val currentPlayer = mediaPlayer
        if (currentPlayer != null) {
            currentPlayer.stop()
            currentPlayer.release()
            mediaPlayer = null
        }
    }


    /**
     * Three modes. right == 1 adds one to the stored score, so a stored 4 becomes 5. Otherwise
     * wrong == 1 adds one to the stored wrong count. If both are 0, both stored counts are reset
     * to 0. Counts are read from preferences under this mode's key rather than from the fields,
     * and the fields only copy the result.
     */
    fun updateStats(wrong: Int, right: Int) {
        if (right == 1) {
            runtimeScore = PreferenceStore.getInt(this, PreferenceStore.keyRuntimeScore, 0, Settings.keys.nameToFlagExpert) + 1
            PreferenceStore.putInt(this, PreferenceStore.keyRuntimeScore, this.runtimeScore, Settings.keys.nameToFlagExpert)
        } else if (wrong == 1) {
            wrongCount = PreferenceStore.getInt(this, PreferenceStore.keyWrongCount, 0, Settings.keys.nameToFlagExpert) + 1
            PreferenceStore.putInt(this, PreferenceStore.keyWrongCount, this.wrongCount, Settings.keys.nameToFlagExpert)
        } else {
            PreferenceStore.putInt(this, PreferenceStore.keyRuntimeScore, 0, Settings.keys.nameToFlagExpert)
            PreferenceStore.putInt(this, PreferenceStore.keyWrongCount, 0, Settings.keys.nameToFlagExpert)
        }
    }

    /**
     * Buttons are disabled first so that no second tap lands during the delay. The score rises by
     * one, then the question's row is saved with its marks, and a question that also had a wrong
     * tap adds one to the wrong count. The next question follows after the delay given by the
     * correct_button_click_delay resource.
     */
    fun onCorrectAnswer() {
        disableButtons()
        updateStats(0, 1)
        saveAnswer()
        if (hadWrong == 1) {
            updateStats(1, 0)
        }
        handler.postDelayed(
            { advanceQuestion() },
            resources.getInteger(R.integer.correct_button_click_delay).toLong()
        )
    }

    /**
     * Writes one OneToEight row per question: the asked flag, the flag on each button and each
     * button's tap state. The checkIndex values go back to 1 afterwards, so the next question
     * starts with every button untouched.
     */
    fun saveAnswer() {
        val oneToEight = OneToEight()
        oneToEight.fiName = fiName
        oneToEight.indexNum1 = indexNum1
        oneToEight.indexNum2 = indexNum2
        oneToEight.indexNum3 = indexNum3
        oneToEight.indexNum4 = indexNum4
        oneToEight.indexNum5 = indexNum5
        oneToEight.indexNum6 = indexNum6
        oneToEight.indexNum7 = indexNum7
        oneToEight.indexNum8 = indexNum8
        oneToEight.checkIndex1 = checkIndex1
        oneToEight.checkIndex2 = checkIndex2
        oneToEight.checkIndex3 = checkIndex3
        oneToEight.checkIndex4 = checkIndex4
        oneToEight.checkIndex5 = checkIndex5
        oneToEight.checkIndex6 = checkIndex6
        oneToEight.checkIndex7 = checkIndex7
        oneToEight.checkIndex8 = checkIndex8
        oneToEight.save()
        answerSaved = true
        checkIndex1 = 1
        checkIndex2 = 1
        checkIndex3 = 1
        checkIndex4 = 1
        checkIndex5 = 1
        checkIndex6 = 1
        checkIndex7 = 1
        checkIndex8 = 1
    }

    fun disableButtons() {
        findViewById<ScaleImageButton>(ViewIds.imageButton1).isClickable = false
        findViewById<ScaleImageButton>(ViewIds.imageButton2).isClickable = false
        findViewById<ScaleImageButton>(ViewIds.imageButton3).isClickable = false
        findViewById<ScaleImageButton>(ViewIds.imageButton4).isClickable = false
        findViewById<ScaleImageButton>(ViewIds.imageButton5).isClickable = false
        findViewById<ScaleImageButton>(ViewIds.imageButton6).isClickable = false
        findViewById<ScaleImageButton>(ViewIds.imageButton7).isClickable = false
        findViewById<ScaleImageButton>(ViewIds.imageButton8).isClickable = false
    }

    /**
     * Called from the end listener of the buttons' fly-in animation.
     */
    fun enableButtons() {
        findViewById<ScaleImageButton>(ViewIds.imageButton1).isClickable = true
        findViewById<ScaleImageButton>(ViewIds.imageButton2).isClickable = true
        findViewById<ScaleImageButton>(ViewIds.imageButton3).isClickable = true
        findViewById<ScaleImageButton>(ViewIds.imageButton4).isClickable = true
        findViewById<ScaleImageButton>(ViewIds.imageButton5).isClickable = true
        findViewById<ScaleImageButton>(ViewIds.imageButton6).isClickable = true
        findViewById<ScaleImageButton>(ViewIds.imageButton7).isClickable = true
        findViewById<ScaleImageButton>(ViewIds.imageButton8).isClickable = true
    }

    /**
     * stop == 1 means the player left with back or the screen was destroyed, and nothing more
     * happens. Otherwise timerSeconds is 60 either because time ran out or because timeUp forced
     * it. In that case, on the main thread, the current answer state is saved and a wrong tap is
     * counted before GameOver opens, unless onCorrectAnswer has saved this question already.
     */
    fun checkGameEnd(stop: Int, wrong: Int) {
        if (stop == 1) {
            // This runs on the timer thread, which ends right after runTimer returns.
            Thread.currentThread().interrupt()
        } else {
            if (timerSeconds >= 60) {
                Thread.currentThread().interrupt()
                // Posted so that the last save and the switch to GameOver run on the main thread,
                // after any tap already being handled there.
                handler.post {
                    // A correctly answered question was already saved by onCorrectAnswer. An open
                    // question is saved here with the taps made so far, untapped buttons staying
                    // at 1.
                    if (!answerSaved) {
                        saveAnswer()
                        if (hadWrong == 1) {
                            updateStats(1, 0)
                        }
                    }
                    openGameOver()
                }
                return
            }
        }
    }

    fun loadQuestion() {
        // Skipped when the activity is finishing; the buttons are then not disabled here.
        if (!isFinishing) {
            startFlyInAnimations()
        }
        // Clears the right and wrong backgrounds left by the previous question.
        findViewById<ScaleImageButton>(ViewIds.imageButton1).setBackgroundResource(R.drawable.answer_image_background)
        findViewById<ScaleImageButton>(ViewIds.imageButton2).setBackgroundResource(R.drawable.answer_image_background)
        findViewById<ScaleImageButton>(ViewIds.imageButton3).setBackgroundResource(R.drawable.answer_image_background)
        findViewById<ScaleImageButton>(ViewIds.imageButton4).setBackgroundResource(R.drawable.answer_image_background)
        findViewById<ScaleImageButton>(ViewIds.imageButton5).setBackgroundResource(R.drawable.answer_image_background)
        findViewById<ScaleImageButton>(ViewIds.imageButton6).setBackgroundResource(R.drawable.answer_image_background)
        findViewById<ScaleImageButton>(ViewIds.imageButton7).setBackgroundResource(R.drawable.answer_image_background)
        findViewById<ScaleImageButton>(ViewIds.imageButton8).setBackgroundResource(R.drawable.answer_image_background)
        hadWrong = 0
        answerSaved = false
        canMarkWrong1 = 1
        canMarkWrong2 = 1
        canMarkWrong3 = 1
        canMarkWrong4 = 1
        canMarkWrong5 = 1
        canMarkWrong6 = 1
        canMarkWrong7 = 1
        canMarkWrong8 = 1
        // A fresh shuffled list of every index, made for each question, supplies the wrong
        // options. It does not depend on questionOrder, so a flag asked earlier can still appear
        // as a wrong choice.
        val list: MutableList<Int> = ArrayList()

        for (i in 0 until flagCount) {
            list.add(i)
        }
        list.shuffle()
        correctButton = randomButton()
        // questionOrder is shuffled once in onCreate and position walks through it, so each flag is
        // asked at most once per game. position and answeredCount both advance at the end of this
        // method.
        flagPosition = questionOrder[position]
        // Take the next shuffled indices as wrong options, skipping the one equal to the correct flag
        var i = 0
        // Example: the list starts 5, 2, 9, 0 and flagPosition is 2. option1 takes 5. option2
        // reads 2, which matches the flag, so it moves on to 9, and each later option reads one
        // slot further (option3 takes 0). The list has no repeats, so at most one slot is skipped
        // and i ends at 6 or 7.
        option1Index = list[i]
        if (flagPosition == option1Index) {
            i++
            option1Index = list[i]
        }
        i++
        option2Index = list[i]
        if (flagPosition == option2Index || option1Index == option2Index) {
            i++
            option2Index = list[i]
        }
        i++
        option3Index = list[i]
        if (flagPosition == option3Index || option1Index == option3Index || option2Index == option3Index) {
            i++
            option3Index = list[i]
        }
        i++
        option4Index = list[i]
        if (flagPosition == option4Index || option1Index == option4Index || option2Index == option4Index || option3Index == option4Index) {
            i++
            option4Index = list[i]
        }
        i++
        option5Index = list[i]
        if (flagPosition == option5Index || option1Index == option5Index || option2Index == option5Index || option3Index == option5Index || option4Index == option5Index) {
            i++
            option5Index = list[i]
        }
        i++
        option6Index = list[i]
        if (flagPosition == option6Index || option1Index == option6Index || option2Index == option6Index || option3Index == option6Index || option4Index == option6Index || option5Index == option6Index) {
            i++
            option6Index = list[i]
        }
        i++
        option7Index = list[i]
        if (flagPosition == option7Index || option1Index == option7Index || option2Index == option7Index || option3Index == option7Index || option4Index == option7Index || option5Index == option7Index || option6Index == option7Index) {
            i++
            option7Index = list[i]
        }
        // Shows the asked flag's name as the question.
        findViewById<TextView>(ViewIds.questionText).text = flagNames[flagPosition]
        fiName = flagPosition
        // Each branch puts the asked flag on correctButton and the seven wrong flags, in order, on
        // the remaining buttons, and indexNum records the same layout. For correctButton 3,
        // buttons 1 and 2 get option1 and option2, button 3 gets the asked flag and buttons 4..8
        // get option3..option7.
        if (correctButton == 1) {
            findViewById<ScaleImageButton>(ViewIds.imageButton1).setImageResource(flagResIds[flagPosition])
            findViewById<ScaleImageButton>(ViewIds.imageButton2).setImageResource(flagResIds[option1Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton3).setImageResource(flagResIds[option2Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton4).setImageResource(flagResIds[option3Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton5).setImageResource(flagResIds[option4Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton6).setImageResource(flagResIds[option5Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton7).setImageResource(flagResIds[option6Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton8).setImageResource(flagResIds[option7Index])
            indexNum1 = flagPosition
            indexNum2 = option1Index
            indexNum3 = option2Index
            indexNum4 = option3Index
            indexNum5 = option4Index
            indexNum6 = option5Index
            indexNum7 = option6Index
            indexNum8 = option7Index
        } else if (correctButton == 2) {
            findViewById<ScaleImageButton>(ViewIds.imageButton1).setImageResource(flagResIds[option1Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton2).setImageResource(flagResIds[flagPosition])
            findViewById<ScaleImageButton>(ViewIds.imageButton3).setImageResource(flagResIds[option2Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton4).setImageResource(flagResIds[option3Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton5).setImageResource(flagResIds[option4Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton6).setImageResource(flagResIds[option5Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton7).setImageResource(flagResIds[option6Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton8).setImageResource(flagResIds[option7Index])
            indexNum1 = option1Index
            indexNum2 = flagPosition
            indexNum3 = option2Index
            indexNum4 = option3Index
            indexNum5 = option4Index
            indexNum6 = option5Index
            indexNum7 = option6Index
            indexNum8 = option7Index
        } else if (correctButton == 3) {
            findViewById<ScaleImageButton>(ViewIds.imageButton1).setImageResource(flagResIds[option1Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton2).setImageResource(flagResIds[option2Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton3).setImageResource(flagResIds[flagPosition])
            findViewById<ScaleImageButton>(ViewIds.imageButton4).setImageResource(flagResIds[option3Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton5).setImageResource(flagResIds[option4Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton6).setImageResource(flagResIds[option5Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton7).setImageResource(flagResIds[option6Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton8).setImageResource(flagResIds[option7Index])
            indexNum1 = option1Index
            indexNum2 = option2Index
            indexNum3 = flagPosition
            indexNum4 = option3Index
            indexNum5 = option4Index
            indexNum6 = option5Index
            indexNum7 = option6Index
            indexNum8 = option7Index
        } else if (correctButton == 4) {
            findViewById<ScaleImageButton>(ViewIds.imageButton1).setImageResource(flagResIds[option1Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton2).setImageResource(flagResIds[option2Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton3).setImageResource(flagResIds[option3Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton4).setImageResource(flagResIds[flagPosition])
            findViewById<ScaleImageButton>(ViewIds.imageButton5).setImageResource(flagResIds[option4Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton6).setImageResource(flagResIds[option5Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton7).setImageResource(flagResIds[option6Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton8).setImageResource(flagResIds[option7Index])
            indexNum1 = option1Index
            indexNum2 = option2Index
            indexNum3 = option3Index
            indexNum4 = flagPosition
            indexNum5 = option4Index
            indexNum6 = option5Index
            indexNum7 = option6Index
            indexNum8 = option7Index
        } else if (correctButton == 5) {
            findViewById<ScaleImageButton>(ViewIds.imageButton1).setImageResource(flagResIds[option1Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton2).setImageResource(flagResIds[option2Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton3).setImageResource(flagResIds[option3Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton4).setImageResource(flagResIds[option4Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton5).setImageResource(flagResIds[flagPosition])
            findViewById<ScaleImageButton>(ViewIds.imageButton6).setImageResource(flagResIds[option5Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton7).setImageResource(flagResIds[option6Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton8).setImageResource(flagResIds[option7Index])
            indexNum1 = option1Index
            indexNum2 = option2Index
            indexNum3 = option3Index
            indexNum4 = option4Index
            indexNum5 = flagPosition
            indexNum6 = option5Index
            indexNum7 = option6Index
            indexNum8 = option7Index
        } else if (correctButton == 6) {
            findViewById<ScaleImageButton>(ViewIds.imageButton1).setImageResource(flagResIds[option1Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton2).setImageResource(flagResIds[option2Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton3).setImageResource(flagResIds[option3Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton4).setImageResource(flagResIds[option4Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton5).setImageResource(flagResIds[option5Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton6).setImageResource(flagResIds[flagPosition])
            findViewById<ScaleImageButton>(ViewIds.imageButton7).setImageResource(flagResIds[option6Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton8).setImageResource(flagResIds[option7Index])
            indexNum1 = option1Index
            indexNum2 = option2Index
            indexNum3 = option3Index
            indexNum4 = option4Index
            indexNum5 = option5Index
            indexNum6 = flagPosition
            indexNum7 = option6Index
            indexNum8 = option7Index
        } else if (correctButton == 7) {
            findViewById<ScaleImageButton>(ViewIds.imageButton1).setImageResource(flagResIds[option1Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton2).setImageResource(flagResIds[option2Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton3).setImageResource(flagResIds[option3Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton4).setImageResource(flagResIds[option4Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton5).setImageResource(flagResIds[option5Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton6).setImageResource(flagResIds[option6Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton7).setImageResource(flagResIds[flagPosition])
            findViewById<ScaleImageButton>(ViewIds.imageButton8).setImageResource(flagResIds[option7Index])
            indexNum1 = option1Index
            indexNum2 = option2Index
            indexNum3 = option3Index
            indexNum4 = option4Index
            indexNum5 = option5Index
            indexNum6 = option6Index
            indexNum7 = flagPosition
            indexNum8 = option7Index
        } else if (correctButton == 8) {
            findViewById<ScaleImageButton>(ViewIds.imageButton1).setImageResource(flagResIds[option1Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton2).setImageResource(flagResIds[option2Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton3).setImageResource(flagResIds[option3Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton4).setImageResource(flagResIds[option4Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton5).setImageResource(flagResIds[option5Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton6).setImageResource(flagResIds[option6Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton7).setImageResource(flagResIds[option7Index])
            findViewById<ScaleImageButton>(ViewIds.imageButton8).setImageResource(flagResIds[flagPosition])
            indexNum1 = option1Index
            indexNum2 = option2Index
            indexNum3 = option3Index
            indexNum4 = option4Index
            indexNum5 = option5Index
            indexNum6 = option6Index
            indexNum7 = option7Index
            indexNum8 = flagPosition
        }
        // Both rise only after this question is set up, so position always points at the next flag
        // to ask.
        position++
        answeredCount++
    }

    /**
     * Leaving with back abandons the round: both stored counts go back to 0 and every OneToEight
     * row is deleted. stopFlag makes the timer thread's final checkGameEnd open nothing.
     */
    override fun onBackPressed() {
        timeUp = 1
        stopFlag = 1
        updateStats(0, 0)
        Delete().from(OneToEight::class.java).execute<OneToEight>()
        finish()
    }

    // Stops the timer thread of a screen closed other than by back, and frees the last sound.
    override fun onDestroy() {
        timeUp = 1
        stopFlag = 1
        // Removes pending posts, including the delayed advanceQuestion and a queued GameOver
        // switch, so that none of them runs after the screen is gone.
        handler.removeCallbacksAndMessages(null)
        stopSound()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before setContentView, because a window feature has to be requested before any
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gameplay_name_to_flag_expert)
        AdsHelper.loadBannerAd(findViewById<AdView>(ViewIds.adView), this)
        // The volume keys adjust the music stream while this screen is shown.
        volumeControlStream = AudioManager.STREAM_MUSIC
        soundOn = PreferenceStore.getInt(this, PreferenceStore.keySound, 0, Settings.keys.settingsTag)
        findViewById<ScaleImageButton>(ViewIds.imageButton1).setOnClickListener(answerClickListener)
        findViewById<ScaleImageButton>(ViewIds.imageButton2).setOnClickListener(answerClickListener)
        findViewById<ScaleImageButton>(ViewIds.imageButton3).setOnClickListener(answerClickListener)
        findViewById<ScaleImageButton>(ViewIds.imageButton4).setOnClickListener(answerClickListener)
        findViewById<ScaleImageButton>(ViewIds.imageButton5).setOnClickListener(answerClickListener)
        findViewById<ScaleImageButton>(ViewIds.imageButton6).setOnClickListener(answerClickListener)
        findViewById<ScaleImageButton>(ViewIds.imageButton7).setOnClickListener(answerClickListener)
        findViewById<ScaleImageButton>(ViewIds.imageButton8).setOnClickListener(answerClickListener)
        // 60 matches the limit of the timer loop, so the bar fills when the round's time runs out.
        findViewById<ProgressBar>(ViewIds.progressBar).max = 60
        flyInFromRightAnimation = AnimationUtils.loadAnimation(this, R.anim.fly_in_from_right_image_buttons)
        flyInFromRightAnimation.interpolator = AnticipateOvershootInterpolator()
        // Enables the buttons again once their fly-in ends; startFlyInAnimations disabled them
        // when it started.
        flyInFromRightAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                enableButtons()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        flyInFromTopAnimation = AnimationUtils.loadAnimation(this, R.anim.fly_in_from_top)
        flyInFromTopAnimation.interpolator = AnticipateOvershootInterpolator()
        // Supplies the flag names and image resource ids as two lists that share indices.
        val flagLoader = AdsHelper()
        flagNames = flagLoader.getFlagNames(context)
        flagResIds = flagLoader.getFlagResourceIds(context)
        flagCount = flagNames.size
        for (i in 0 until flagCount) {
            questionOrder.add(i)
        }
        // Shuffled once per round, so each flag is asked at most once and in a random order.
        questionOrder.shuffle()
        // Clears old rows before the first question, so the table holds only this round's answers.
        Delete().from(OneToEight::class.java).execute<OneToEight>()
        loadQuestion()
        // The timer starts only after the first question is on screen.
        Thread(Runnable { runTimer() }).start()
        val questionCornerRadius =
            context.resources.getDimensionPixelSize(R.dimen.question_corner_radius)
        // Glide loads the question background cropped to the centre with rounded corners sized by
        // question_corner_radius.
        val requestOptions = RequestOptions()
            .centerCrop()
            .transform(CenterCrop(), RoundedCorners(questionCornerRadius))
        Glide.with(context)
            .applyDefaultRequestOptions(requestOptions)
            .load(R.drawable.question_background)
            .into(findViewById<ImageView>(R.id.questionImage))
    }

    /**
     * Draws whole numbers 0..99 and draws again until one falls in 1..8, so each button is equally
     * likely. About 8 draws in 100 are kept, which is 12.5 draws on average.
     */
    fun randomButton(): Int {
        var randomInt: Int
        do {
            randomInt = (Math.random() * 100).toInt()
        } while (randomInt < 1 || randomInt > 8)
        return randomInt
    }

}
