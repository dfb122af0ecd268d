/*
 * Main quiz menu that swaps four layout scenes inside one root frame and launches quiz activities
 * from them. onCreate builds the scenes, then a short post moves to scene 2 and loads the banner
 * ad. Choosing a mode stores quizMode and moves to scene 3. A difficulty button moves to scene 4,
 * plays a Lottie animation, and starts the matching quiz for a result. A returned result goes back
 * to scene 3. currentScene and infoFragmentShown are the shared state that onBackPressed and
 * onActivityResult branch on.
 */
package com.cyravel.flagsoftheworldquizgame

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdView

import androidx.transition.AutoTransition
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager

import app.brivelin.AdsHelper
import app.brivelin.ImmersiveActivity
import app.brivelin.AboutFragment
import app.brivelin.PreferenceStore
import app.brivelin.ViewIds

@Suppress("DEPRECATION")
class MainActivity : ImmersiveActivity() {
    /**
     * Built once in onCreate from the same sceneRoot frame, so no scene may be entered before
     * onCreate has run.
     */
    private lateinit var scene1: Scene
    private lateinit var scene2: Scene
    private lateinit var scene3: Scene
    private lateinit var scene4: Scene
    /**
     * A stored 1 means first-run setup is done; the default 0 or any other value runs it again.
     */
    private var firstTimeState: Int = 0

    // Default delay time when clicking any button
    private val delayMillis = 110L
    /**
     * Set by addInfoFragment and cleared by hideInfoFragment; showInfoFragment and onBackPressed
     * read it to decide between adding and removing.
     */
    private var infoFragmentShown = false
    /**
     * Container passed to the last addInfoFragment call; hideInfoFragment searches only this id,
     * and it is 0 until the first add.
     */
    private var infoContainerId = 0

    enum class QuizMode { NAME_TO_FLAG, FLAG_TO_NAME }

    /**
     * Index last passed to goToScene; back handling and result handling branch on it.
     */
    private var currentScene = 1
    private var quizMode = QuizMode.FLAG_TO_NAME

    /**
     * Every quiz launch in AnimationEndStarter uses this code, and onActivityResult only reacts
     * when it matches.
     */
    private val requestCode = 1

    // Scene transition
    private val sceneTransition: Transition = AutoTransition().apply {
        // One instance is shared by every goToScene call, so a listener added in startGame fires
        // on whichever transition runs next.
        setDuration(1000)
        setInterpolator(AnticipateOvershootInterpolator())
    }

    // On first launch, turn sound on and mark the first run as done
    private fun initFirstLaunch() {
        // Read from the settings store under Settings.keys.settingsTag, defaulting to 0 when
        // nothing is saved.
        firstTimeState = PreferenceStore.getInt(this, PreferenceStore.keyFirstTime, 0, Settings.keys.settingsTag)

        // Sound is forced on only in this branch; once the flag holds 1, a later user choice for
        // sound is left alone.
        if (firstTimeState != 1) {
            PreferenceStore.putInt(this, PreferenceStore.keySound, 1, Settings.keys.settingsTag)
            PreferenceStore.putInt(this, PreferenceStore.keyFirstTime, 1, Settings.keys.settingsTag)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this call precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initFirstLaunch()

        // Each scene inflates its own layout into sceneRoot only when it is entered.
        scene1 = Scene.getSceneForLayout(findViewById<FrameLayout>(ViewIds.sceneRoot), R.layout.main_activity_scene_1, this)
        scene2 = Scene.getSceneForLayout(findViewById<FrameLayout>(ViewIds.sceneRoot), R.layout.main_activity_scene_2, this)
        scene3 = Scene.getSceneForLayout(findViewById<FrameLayout>(ViewIds.sceneRoot), R.layout.main_activity_scene_3, this)
        scene4 = Scene.getSceneForLayout(findViewById<FrameLayout>(ViewIds.sceneRoot), R.layout.main_activity_scene_4, this)

        // Posted 10 ms later so the first transition runs once the activity is set up; the ad view
        // is looked up only after scene 2 has been entered.
        Handler(Looper.getMainLooper()).postDelayed({
            goToScene(2, sceneTransition)
            val adView: AdView = findViewById(ViewIds.adView)
            AdsHelper.loadBannerAd(adView, this)
        }, 10L)
    }

    /**
     * Maps the clicked button id and the activity's current quizMode to one of ten quiz
     * activities. For example, btnMedium with NAME_TO_FLAG launches NameToFlagMedium. An id
     * outside the five listed launches nothing.
     */
    private class AnimationEndStarter(
        private val view: View,
        private val activity: MainActivity
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            when (view.id) {
                R.id.btnBeginner -> {
                    if (activity.quizMode == QuizMode.FLAG_TO_NAME) {
                        activity.startActivityForResult(
                            Intent(activity, FlagToNameBeginner::class.java),
                            activity.requestCode
                        )
                    } else {
                        activity.startActivityForResult(
                            Intent(activity, NameToFlagBeginner::class.java),
                            activity.requestCode
                        )
                    }
                }
                R.id.btnMedium -> {
                    if (activity.quizMode == QuizMode.FLAG_TO_NAME) {
                        activity.startActivityForResult(
                            Intent(activity, FlagToNameMedium::class.java),
                            activity.requestCode
                        )
                    } else {
                        activity.startActivityForResult(
                            Intent(activity, NameToFlagMedium::class.java),
                            activity.requestCode
                        )
                    }
                }
                R.id.btnExpert -> {
                    if (activity.quizMode == QuizMode.FLAG_TO_NAME) {
                        activity.startActivityForResult(
                            Intent(activity, FlagToNameExpert::class.java),
                            activity.requestCode
                        )
                    } else {
                        activity.startActivityForResult(
                            Intent(activity, NameToFlagExpert::class.java),
                            activity.requestCode
                        )
                    }
                }
                R.id.btnNoFault -> {
                    if (activity.quizMode == QuizMode.FLAG_TO_NAME) {
                        activity.startActivityForResult(
                            Intent(activity, NoFaultFlagToName::class.java),
                            activity.requestCode
                        )
                    } else {
                        activity.startActivityForResult(
                            Intent(activity, NoFaultNameToFlag::class.java),
                            activity.requestCode
                        )
                    }
                }
                R.id.btnAllFlags -> {
                    if (activity.quizMode == QuizMode.FLAG_TO_NAME) {
                        activity.startActivityForResult(
                            Intent(activity, AllFlagToName::class.java),
                            activity.requestCode
                        )
                    } else {
                        activity.startActivityForResult(
                            Intent(activity, AllNameToFlag::class.java),
                            activity.requestCode
                        )
                    }
                }
            }
        }
    }

    /**
     * Waits delayMillis, registers a one-shot transition listener, then enters scene 4. When the
     * transition ends, the listener shows the start animation from scene 4's layout and plays it.
     * The animation's end starts the quiz. The listener removes itself, so later scene changes do
     * not replay the animation.
     */
    fun startGame(view: View) {
        Handler(Looper.getMainLooper()).postDelayed({
            sceneTransition.addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    super.onTransitionEnd(transition)
                    val animationView = findViewById<LottieAnimationView>(R.id.startQuizAnimation)
                    animationView.visibility = View.VISIBLE
                    animationView.addAnimatorListener(AnimationEndStarter(view, this@MainActivity))
                    animationView.playAnimation()
                    sceneTransition.removeListener(this)
                }
            })
            goToScene(4, sceneTransition)
        }, delayMillis)
    }

    /**
     * Goes back to scene 3 only for a quiz result that arrives while scene 4 is still showing; any
     * other result leaves the scene unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == this.requestCode && currentScene == 4) {
            goToScene(3, sceneTransition)
        }
    }

    /**
     * The mode is stored before scene 3 is shown, because AnimationEndStarter reads it later to
     * pick the activity.
     */
    fun openFlagToName(view: View) {
        Handler(Looper.getMainLooper()).postDelayed({
            quizMode = QuizMode.FLAG_TO_NAME
            goToScene(3, sceneTransition)
        }, delayMillis)
    }

    /**
     * Same as openFlagToName, except that it stores NAME_TO_FLAG.
     */
    fun openNameToFlag(view: View) {
        Handler(Looper.getMainLooper()).postDelayed({
            quizMode = QuizMode.NAME_TO_FLAG
            goToScene(3, sceneTransition)
        }, delayMillis)
    }

    /**
     * Starts the flag list as an ordinary activity, so no result comes back and the scene stays as
     * it is.
     */
    fun openList(view: View) {
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this, ListOfFlags::class.java))
        }, delayMillis)
    }

    fun openSettings(view: View) {
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(applicationContext, Settings::class.java))
        }, delayMillis)
    }

    /**
     * Opens the Play Store link from the string resources through an ACTION_VIEW intent after the
     * usual click delay.
     */
    fun openMoreApps(view: View) {
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.play_store_dev_link))
                )
            )
        }, delayMillis)
    }

    /**
     * An index outside 1 to 4 runs no transition, but currentScene is still set to it.
     */
    private fun goToScene(index: Int, trans: Transition) {
        when (index) {
            1 -> TransitionManager.go(scene1, trans)
            2 -> TransitionManager.go(scene2, trans)
            3 -> TransitionManager.go(scene3, trans)
            4 -> TransitionManager.go(scene4, trans)
        }
        currentScene = index
    }

    /**
     * Toggles the about panel: it adds one when none is flagged as shown, and otherwise removes
     * it.
     */
    fun showInfoFragment(view: View) {
        if (!infoFragmentShown) {
            addInfoFragment(R.id.infoFragmentContainer)
        } else {
            hideInfoFragment()
        }
    }

    /**
     * Removes the AboutFragment found in infoContainerId with the slide animations; a fragment of
     * another type, or none, is left untouched.
     */
    fun hideInfoFragment() {
        val fm = supportFragmentManager
        val frag = fm.findFragmentById(infoContainerId)
        val infoFrag = frag as? AboutFragment
        if (infoFrag != null) {
            val ft = fm.beginTransaction()
            ft.setCustomAnimations(
                R.anim.slide_down,
                R.anim.slide_up
            )
            ft.remove(infoFrag).commit()
        }
        // Cleared even when no AboutFragment sits in the container, so the next toggle adds a fresh
        // one.
        infoFragmentShown = false
    }

    /**
     * Records the container so that hideInfoFragment can find the fragment later. The add is
     * pushed on the back stack with slide_down on enter and slide_up on exit.
     */
    fun addInfoFragment(containerId: Int) {
        infoContainerId = containerId
        val newFragment: Fragment = AboutFragment.newInstance()
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.slide_down, R.anim.slide_up)
        ft.add(containerId, newFragment)
            .addToBackStack(null).commit()
        infoFragmentShown = true
    }

    /**
     * Back handling takes the first matching case. An open info panel is closed first. Scene 3
     * returns to scene 2, and scene 4 ignores back. Any other scene finishes the activity after
     * resetting ads through BaseApplication, when the application is that type.
     */
    override fun onBackPressed() {
        if (infoFragmentShown) {
            hideInfoFragment()
        } else if (currentScene == 3) {
            goToScene(2, sceneTransition)
        } else if (currentScene == 4) {
            return
        } else {
            super.onBackPressed()
            val app = this.application as? BaseApplication
            app?.resetAds()
            finish()
        }
    }
}
