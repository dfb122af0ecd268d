/*
 * Wraps an inflated about layout. inflate creates the view, then the constructor resolves each
 * child once with findViewById, so the fields hold the same views for the binding's lifetime.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.cyravel.flagsoftheworldquizgame.R

/**
 * The views of fragment_about, looked up once after inflating.
 */
class FragmentAboutBinding private constructor(val root: View) {
    /**
     * Lookups run in property initialisers, so an id missing from the layout makes construction
     * throw when null is assigned to the non-null type.
     */
    val appNameText: TextView = root.findViewById(R.id.appNameText)
    val versionText: TextView = root.findViewById(R.id.versionText)
    val shareButton: Button = root.findViewById(R.id.shareButton)
    val rateButton: Button = root.findViewById(R.id.rateButton)
    val privacyButton: Button = root.findViewById(R.id.privacyButton)
    val devAppsButton: Button = root.findViewById(R.id.devAppsButton)
    val menuButton: Button = root.findViewById(R.id.menuButton)

    companion object {
        // attach goes straight to LayoutInflater.inflate; when true it returns the container
        // rather than the layout root, and the lookups then search the container.
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attach: Boolean) =
            FragmentAboutBinding(inflater.inflate(R.layout.fragment_about, container, attach))
    }
}
