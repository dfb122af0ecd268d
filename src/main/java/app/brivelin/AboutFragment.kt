/*
 * Shows an about screen: onCreateView inflates the layout binding, and onViewCreated fills the
 * name and version labels and wires five buttons to private handlers. The handlers share the app,
 * open its store page, open the privacy page, open the developer store page, or ask the hosting
 * MainActivity to hide this fragment. The share, rate and developer-link handlers do nothing when
 * the fragment has no context. The privacy handler first checks that some app can open the page
 * and shows an error toast otherwise. newInstance packs two optional strings into the arguments,
 * and onCreate reads them back.
 */
package app.brivelin

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.cyravel.flagsoftheworldquizgame.MainActivity
import com.cyravel.flagsoftheworldquizgame.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import databinding.FragmentAboutBinding

/**
 * A simple [Fragment] subclass.
 * Use the [AboutFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class AboutFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Assigned in onCreateView, so it may only be touched after that call; onViewCreated relies on
     * the framework calling onCreateView first.
     */
    private lateinit var binding: FragmentAboutBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentAboutBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.apply {
            appNameText.text = getString(R.string.app_name)
            versionText.text = "v2.48"
            // Each handler receives the clicked view but does not read it.
            shareButton.setOnClickListener { view -> onShareClick(view) }
            rateButton.setOnClickListener { view -> onRateClick(view) }
            privacyButton.setOnClickListener { view -> onPrivacyClick(view) }
            devAppsButton.setOnClickListener { view -> onDevLinkClick(view) }
            menuButton.setOnClickListener { view -> onMenuClick(view) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when no arguments are set, so this check guards it; a fragment
        // built with the plain constructor keeps both fields null.
        if (arguments != null) {
            param1 = requireArguments().getString(PARAM1_KEY)
            param2 = requireArguments().getString(PARAM2_KEY)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * The shared text is the app name, a space, the store link prefix and the package name, e.g.
     * name Quiz, prefix P and package a.b give "Quiz Pa.b".
     */
    private fun onShareClick(view: View) {
        this.context?.let { context ->
            val intent =
                Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(
                        Intent.EXTRA_TEXT, getString(R.string.app_name) +
                                " " + getString(R.string.play_store_prefix_link) + context.packageName
                    )
                }
            // The chooser makes the user pick a target on each share instead of reusing a default
            // app.
            startActivity(Intent.createChooser(intent, "Share with"))
        }
    }

    /**
     * Starts from the context rather than the fragment, and only when a context exists.
     */
    private fun onRateClick(view: View) {
        context?.let { context ->
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
                )
            )

            // The rate flag 1 is written right after the store page is launched, whether or not
            // the user goes on to rate.
            PreferenceStore.putInt(context, PreferenceStore.keyRate, 1, "userRate")
        }

    }

    private fun onPrivacyClick(view: View) {
        val url = "https://studio.example/privacy-policy/"
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            // A null PackageManager, as when the fragment is detached, gives a null resInfo and
            // leads to the toast branch.
            val pm: PackageManager? = activity?.packageManager
            // resolveActivity returns null when no installed activity handles this view intent.
            val resInfo = pm?.let { intent.resolveActivity(it) }
            if (resInfo != null) {
                startActivity(intent)
            } else {
                Toast.makeText(this.context,
                    getString(R.string.error_msg), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Any exception from parsing or starting shows the same error toast as the unresolved
            // case, and is also reported to Crashlytics.
            Toast.makeText(this.context,
                getString(R.string.error_msg), Toast.LENGTH_SHORT).show()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun onDevLinkClick(view: View) {
        context?.let {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.play_store_dev_link))
                )
            )
        }
    }

    private fun onMenuClick(view: View) {
        // The safe cast yields null under any other host or when detached, so the click is then
        // ignored.
        val act = activity as? MainActivity
        if (act != null) {
            act.hideInfoFragment()
        }
    }

    companion object {
        private const val TAG = "MENU_FRAGMENT"

        private val PARAM1_KEY = "param1"
        private val PARAM2_KEY = "param2"

        /**
         * Either string may be null; putString stores the null and getString in onCreate reads it
         * back as null.
         */
        fun newInstance(param1: String? = null, param2: String? = null) =
            AboutFragment().apply {
                arguments = Bundle().apply {
                    putString(PARAM1_KEY, param1)
                    putString(PARAM2_KEY, param2)
                }
            }
    }
}
