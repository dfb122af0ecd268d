/*
 * Shows the end-of-round score for one quiz mode, chosen by the "prefname" extra, and lets the
 * player open a review screen, go home, or play again. onCreate reads the mode's counters from
 * PreferenceStore, turns them into points, may store a new high score, and then clears the
 * counters. Home and Next share an alternating interstitial scheme through BaseApplication. A
 * click either acts at once or sets a pending flag, and adCallback honours that flag after the ad
 * closes or fails. Home wipes the mode's saved answer table, while Next plays an animation and
 * then restarts the same mode.
 */
package com.cyravel.flagsoftheworldquizgame

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.graphics.LinearGradient
import android.graphics.Shader
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.activeandroid.query.Delete
import com.airbnb.lottie.LottieAnimationView
import com.bestappsfree.scalebutton.ScaleButton
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics

import app.brivelin.AdsHelper
import app.brivelin.ImmersiveActivity
import app.brivelin.PreferenceStore
import app.brivelin.ViewIds

import database.OneToEight
import database.OneToFour
import database.OneToSix

/**
 * [GameOver] Activity shows the result of the game and let the user to play the game
 * again or go back
 */
class GameOver : ImmersiveActivity() {
    /**
     * Correct answers of the round just played, read from the runtime score key; each is worth 3
     * points.
     */
    private var rightCount = 0
    private var highScore = 0
    private var wrongCount = 0
    /**
     * rightPoints, wrongPoints and totalPoints are derived in onCreate and only feed the result
     * texts and the high score check.
     */
    private var rightPoints = 0
    private var wrongPoints = 0
    private var totalPoints = 0
    private var runtimeScoreCopy = 0

    /**
     * Set only when an interstitial is actually shown, so adCallback knows which action to run
     * once the ad is gone; the callback clears the flag before acting, so the action runs once.
     */
    private var pendingHomeAfterAd = false
    private var pendingNextAfterAd = false

    /**
     * Assigned in onCreate before any listener is registered, so every click handler and
     * clearSavedData see a value.
     */
    lateinit var prefname: String
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before the content view is set, hence before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(R.layout.game_over)

        // Starting a load here gives the ad time to be ready by the time Home or Next is tapped;
        // loadCallback stores the result in BaseApplication.
        BaseApplication.loadInterstitialAd(this, loadCallback)

        // Apply gradient to gradientTitle.
        val gradientTitle = findViewById<TextView>(ViewIds.gradientTitle)
        // The gradient runs vertically from y 0 to the text size, so it spans one line of title
        // text; CLAMP keeps the end color below that.
        val textShader = LinearGradient(
            0f, 0f, 0f,
            gradientTitle.paint.textSize,
            intArrayOf(
                resources.getColor(R.color.background_start_color),
                resources.getColor(R.color.background_end_color)
            ),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )
        gradientTitle.paint.shader = textShader

        // Load banner ad
        val adView = findViewById<AdView>(ViewIds.adView)
        AdsHelper.loadBannerAd(adView, this)

        // setup prefname by intent extras
        // Without the extra, the beginner flag-to-name key is used; prefname scopes every score
        // read and write below.
        prefname = intent?.extras?.getString("prefname") ?: Settings.keys.flagToNameBeginner
        rightCount = PreferenceStore.getInt(this, PreferenceStore.keyRuntimeScore, 0, prefname)
        highScore = PreferenceStore.getInt(this, PreferenceStore.keyHighScore, 0, prefname)
        wrongCount = PreferenceStore.getInt(this, PreferenceStore.keyWrongCount, 0, prefname)
        runtimeScoreCopy =
            PreferenceStore.getInt(this, PreferenceStore.keyRuntimeScoreCopy, 0, prefname)
        // Example: 10 right and 4 wrong give 30 - 8 = 22. With 1 right and 3 wrong the total is 3
        // - 6 = -3, which is shown but never beats the default high score of 0.
        rightPoints = rightCount * 3
        wrongPoints = wrongCount * 2
        totalPoints = rightPoints - wrongPoints

        // Strictly greater, so equalling the stored record neither shows the new record text nor
        // rewrites it.
        if (totalPoints > highScore) {
            findViewById<TextView>(ViewIds.newRecordText).text =
                resources.getString(R.string.new_record)
            PreferenceStore.putInt(
                this@GameOver,
                PreferenceStore.keyHighScore
                , totalPoints, prefname
            )
        } else {
            findViewById<TextView>(ViewIds.newRecordText).text = ""
        }

        findViewById<TextView>(ViewIds.equationFlagText).text =
            " 3 * $rightCount = $rightPoints"
        findViewById<TextView>(ViewIds.equationNameText).text =
            " 2 * $wrongCount = $wrongPoints"

        findViewById<TextView>(ViewIds.totalText).text = "$totalPoints"

        // reset some preferences
        PreferenceStore.putInt(this, PreferenceStore.keyRuntimeScore, 0, prefname)
        // The counters are cleared only after being read and scored above, so the next round of
        // this mode starts from zero while the high score stays.
        PreferenceStore.putInt(this, PreferenceStore.keyWrongCount, 0, prefname)

        // setup Review Button
        val review = findViewById<ScaleButton>(ViewIds.reviewButton)
        review.setOnClickListener {
            // Medium keys open OneToSixReview, expert keys open OneToEightReview, and any other
            // key opens OneToFourReview; this matches the table clearSavedData deletes for the
            // same key.
            if (prefname == Settings.keys.nameToFlagMedium ||
                prefname == Settings.keys.flagToNameMedium
            ) {
                val reviewIntent = Intent(applicationContext, OneToSixReview::class.java)
                startActivity(reviewIntent)
            } else if (prefname == Settings.keys.nameToFlagExpert ||
                prefname == Settings.keys.flagToNameExpert
            ) {
                val reviewIntent =
                    Intent(applicationContext, OneToEightReview::class.java)
                startActivity(reviewIntent)
            } else {
                val reviewIntent = Intent(applicationContext, OneToFourReview::class.java)
                startActivity(reviewIntent)
            }
        }

        // setup Home button
        val home = findViewById<ScaleButton>(ViewIds.homeButton)
        home.setOnClickListener {
            // adCount is read at click time, after the increment at the end of onCreate, so an ad
            // is offered on every other GameOver screen. If adCount was 1 on entry, it is 2 here
            // and a loaded ad shows; the next screen sees 3 and skips it. Without a loaded ad, a
            // new load starts and the action runs immediately.
            if (BaseApplication.adCount % 2 == 0) {
                if (BaseApplication.interstitialAd != null) {
                    pendingHomeAfterAd = true
                    // The callback must be attached before show() so that dismissal or failure can
                    // run finishGame.
                    BaseApplication.interstitialAd?.setFullScreenContentCallback(adCallback)
                    BaseApplication.interstitialAd?.show(this@GameOver)
                } else {
                    BaseApplication.loadInterstitialAd(this, loadCallback)
                    finishGame()
                }
            } else {
                BaseApplication.loadInterstitialAd(this, loadCallback)
                finishGame()
            }
        }

        // setup Next button
        val next = findViewById<ScaleButton>(ViewIds.nextButton)
        next.setOnClickListener {
            // Same alternation as Home; the pending action here is startNextLevel.
            if (BaseApplication.adCount % 2 == 0) {
                if (BaseApplication.interstitialAd != null) {
                    pendingNextAfterAd = true
                    BaseApplication.interstitialAd?.setFullScreenContentCallback(adCallback)
                    BaseApplication.interstitialAd?.show(this@GameOver)
                } else {
                    BaseApplication.loadInterstitialAd(this, loadCallback)
                    startNextLevel()
                }
            } else {
                BaseApplication.loadInterstitialAd(this, loadCallback)
                startNextLevel()
            }
        }
        // Counted once per onCreate, not per click, so several taps on one screen see the same
        // parity.
        BaseApplication.setAdCount(BaseApplication.adCount + 1)
    }

    /**
     * clear all records of database based on prefname
     * and finish activity
     */
    private fun clearSavedData() {
        // Deletes every row of the mode's table, not only this round's; the table follows the same
        // key grouping as the Review button.
        when (prefname) {
            Settings.keys.nameToFlagMedium, Settings.keys.flagToNameMedium -> {
                Delete().from(OneToSix::class.java)
                    .execute<OneToSix>()
            }
            Settings.keys.nameToFlagExpert, Settings.keys.flagToNameExpert -> {
                Delete().from(OneToEight::class.java).execute<OneToEight>()
            }
            else -> {
                Delete().from(OneToFour::class.java).execute<OneToFour>()
            }
        }
        finish()
    }

    // Home button
    fun finishGame() {
        // clearSavedData already finishes the activity, so Home leaves only after the table is
        // emptied.
        clearSavedData()
        finish()
    }

    // Next game button
    fun startNextLevel() {
        // Hides the results so only the animation is visible; the next screen starts only when the
        // animation ends.
        findViewById<ConstraintLayout>(ViewIds.resultLayout).visibility =
            View.GONE
        val lottieAnimationView = findViewById<LottieAnimationView>(ViewIds.lottieView)
        lottieAnimationView.visibility = View.VISIBLE
        lottieAnimationView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // A prefname matching none of these ten keys starts nothing, but finish still
                // closes this screen. Next never clears the saved table, unlike Home.
                if (prefname == Settings.keys.flagToNameBeginner) {
                    val nextIntent =
                        Intent(
                            this@GameOver,
                            FlagToNameBeginner::class.java
                        )
                    startActivity(nextIntent)
                } else if (prefname == Settings.keys.flagToNameMedium) {
                    val nextIntent =
                        Intent(
                            this@GameOver,
                            FlagToNameMedium::class.java
                        )
                    startActivity(nextIntent)
                } else if (prefname == Settings.keys.flagToNameExpert) {
                    val nextIntent =
                        Intent(
                            this@GameOver,
                            FlagToNameExpert::class.java
                        )
                    startActivity(nextIntent)
                } else if (prefname == Settings.keys.nameToFlagBeginner) {
                    val nextIntent =
                        Intent(this@GameOver, NameToFlagBeginner::class.java)
                    startActivity(nextIntent)
                } else if (prefname == Settings.keys.nameToFlagMedium) {
                    val nextIntent =
                        Intent(this@GameOver, NameToFlagMedium::class.java)
                    startActivity(nextIntent)
                } else if (prefname == Settings.keys.nameToFlagExpert) {
                    val nextIntent =
                        Intent(this@GameOver, NameToFlagExpert::class.java)
                    startActivity(nextIntent)
                } else if (prefname == Settings.keys.flagToNameAllFlags) {
                    val nextIntent =
                        Intent(this@GameOver, AllFlagToName::class.java)
                    startActivity(nextIntent)
                } else if (prefname == Settings.keys.nameToFlagAllFlags) {
                    val nextIntent =
                        Intent(this@GameOver, AllNameToFlag::class.java)
                    startActivity(nextIntent)
                } else if (prefname == Settings.keys.flagToNameNoFault) {
                    val nextIntent =
                        Intent(this@GameOver, NoFaultFlagToName::class.java)
                    startActivity(nextIntent)
                } else if (prefname == Settings.keys.nameToFlagNoFault) {
                    val nextIntent =
                        Intent(this@GameOver, NoFaultNameToFlag::class.java)
                    startActivity(nextIntent)
                }
                finish()
            }
        })
        lottieAnimationView.playAnimation()
    }

    // Rate this app dialog
    fun showRateDialog() {
        // Not cancelable, so the dialog closes only through one of its three buttons.
        val rateUsDialog = MaterialAlertDialogBuilder(this, R.style.RoundedMaterialAlertDialog)
            .setView(R.layout.dialog_rate)
            .setCancelable(false)
            .create()
        rateUsDialog.show()
        // The views are looked up after show(), since an AlertDialog sets up its content view when
        // first shown; the safe calls skip any view the layout lacks.
        val text = rateUsDialog.findViewById<TextView>(R.id.dialogText)
        text?.setText(R.string.rate_app)
        // LinkMovementMethod makes links inside the rate_app text respond to taps.
        text?.movementMethod = LinkMovementMethod.getInstance()
        val ok: LinearLayout? = rateUsDialog.findViewById(R.id.btnOk)
        ok?.setOnClickListener({
            rateUsDialog.dismiss()
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=${applicationContext.packageName}")
                )
            )
            // Rating stores 1 under keyRate in the "userRate" scope, which stops onBackPressed
            // from offering the dialog again. "No" does the same, while "Not now" only dismisses,
            // so the dialog can return.
            PreferenceStore.putInt(mContext, PreferenceStore.keyRate, 1, "userRate")
        })
        val no: LinearLayout? = rateUsDialog.findViewById(R.id.btnNo)
        no?.setOnClickListener({
            PreferenceStore.putInt(mContext, PreferenceStore.keyRate, 1, "userRate")
            rateUsDialog.dismiss()
        })
        val later: Button? = rateUsDialog.findViewById(R.id.btnNotNow)
        later?.setOnClickListener({
            rateUsDialog.dismiss()
        })
    }

    /** count back presses and show the rate dialog every third time until the user rated */
    override fun onBackPressed() {
        // The stored count is read plus one, and the value written back is that plus one again, so
        // the stored count rises by 2 per press. Trace: 0 gives 1 (check 2, no) and stores 2; 2
        // gives 3 (check 4, no) and stores 4; 4 gives 5 (check 6, hit) and shows the dialog. The
        // next hit is the sixth press, at 10 giving 11 (check 12).
        val rateCount =
            PreferenceStore.getInt(mContext, PreferenceStore.keyRateCount, 0, "userRate") + 1
        if ((rateCount + 1) % 3 == 0) {
            val rate =
                PreferenceStore.getInt(mContext, PreferenceStore.keyRate, 0, "userRate")
            if (rate == 0) {
                PreferenceStore.putInt(
                    mContext,
                    PreferenceStore.keyRateCount,
                    rateCount + 1,
                    "userRate"
                )
                showRateDialog()
                // Returning skips super.onBackPressed, so this press only shows the dialog and the
                // screen stays open.
                return
            }
        }
        // Reached when the count is off the cycle or the user already chose Rate or No; the count
        // still advances.
        PreferenceStore.putInt(
            mContext,
            PreferenceStore.keyRateCount,
            rateCount + 1,
            "userRate"
        )
        super.onBackPressed()
        finish()
    }

    private val adCallback: FullScreenContentCallback =
        object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // An interstitial can be shown only once, so the shared reference is cleared on
                // dismissal and on failure alike. A later GameOver screen or a no-ad click starts
                // the next load.
                BaseApplication.setInterstitialAd(null)
                Log.d("appdebug Ads", "Ad was dismissed, we should start game")
                if (pendingHomeAfterAd) {
                    pendingHomeAfterAd = false
                    finishGame()
                }
                if (pendingNextAfterAd) {
                    pendingNextAfterAd = false
                    startNextLevel()
                }
            }

            // Failure runs the same pending action as dismissal, so Home or Next still completes
            // when the ad cannot be shown.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                BaseApplication.setInterstitialAd(null)
                Log.d("appdebug Ads", "Ad failed to show, we should start game")
                if (pendingHomeAfterAd) {
                    pendingHomeAfterAd = false
                    finishGame()
                }
                if (pendingNextAfterAd) {
                    pendingNextAfterAd = false
                    startNextLevel()
                }
            }

            override fun onAdShowedFullScreenContent() {
                Log.d("appdebug Ads", "Ad showed fullscreen content.")
            }
        }

    private val loadCallback: LoadCallback = LoadCallback()

    /**
     * A nested, not inner, class, so it holds no reference to this activity and only updates
     * BaseApplication's shared ad slot.
     */
    class LoadCallback : InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            Log.d("appdebug Ads", "Interstitial ad failed to load")
            // Clearing on failure makes the Home and Next handlers take the no-ad path and act at
            // once.
            BaseApplication.setInterstitialAd(null)
        }

        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            super.onAdLoaded(interstitialAd)
            Log.d("appdebug Ads", "Interstitial is loaded")
            BaseApplication.setInterstitialAd(interstitialAd)
            // The response id, when present, is recorded as a Crashlytics custom key, so later
            // crash reports carry the last loaded interstitial's id.
            val responseInfo: ResponseInfo? =
                interstitialAd.responseInfo
            val responseId: String? = responseInfo?.responseId
            if (responseId != null) {
                FirebaseCrashlytics.getInstance()
                    .setCustomKey("interstitial_ad_response_id", responseId)
            }
        }
    }
}
