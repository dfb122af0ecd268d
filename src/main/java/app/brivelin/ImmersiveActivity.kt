/*
 * Subclasses inherit a focus hook that, each time the window regains focus, sets full-screen
 * immersive flags on the decor view. The sticky flag lets a swipe show the bars briefly before
 * they hide again.
 */
package app.brivelin

import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of every screen: keeps the system bars hidden while the screen has focus.
 */
open class ImmersiveActivity : AppCompatActivity() {
    @Suppress("DEPRECATION")
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Only on gaining focus: dialogs or the shown bars can take focus away, and the flags are
        // set again when it comes back.
        if (hasFocus) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }
}
