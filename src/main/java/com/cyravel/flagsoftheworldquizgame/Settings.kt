/*
 * Drives the settings screen: region checkboxes, a sound switch, a language spinner and a button
 * that clears every quiz mode's scores. In onCreate each stored 0/1 flag is read from
 * PreferenceStore under settingsTag, mirrored into an int field and shown on its widget. User
 * input then flows back through clickListener, onSoundCheckedChanged and the spinner's item
 * listener into saveFlag or PreferenceStore.putString. The region handlers keep at least one
 * region checked, and unchecking any region clears "all". The language list is parsed into two
 * opposite maps before the spinner is filled, and spinnerTouched keeps programmatic selections
 * from being saved as user choices.
 */
package com.cyravel.flagsoftheworldquizgame

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ListPopupWindow
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import billing.InAppManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.brivelin.AdsHelper
import app.brivelin.ImmersiveActivity
import app.brivelin.PreferenceStore
import app.brivelin.ViewIds
import ui.UIUtils
import java.util.Locale

/**
 * Settings activity; back navigation leaves by relaunching MainActivity instead of just popping,
 * and every setting is written to PreferenceStore as soon as it changes, so there is no save step.
 */
class Settings : ImmersiveActivity() {

    /**
     * Each int flag mirrors one stored setting, 1 meaning on and 0 off; saveFlag writes the store
     * and the field together so the two stay in step.
     */
    private var soundFlag = 0
    private var africaFlag = 0
    private var americaFlag = 0
    private var asiaFlag = 0
    private var europeFlag = 0
    private var australiaFlag = 0
    private var allFlag = 0
    private var randomFlag = 0
    private var showRateDialogFlag = 0
    /**
     * Stays false until the user first touches the language spinner, then stays true for the rest
     * of this activity's life.
     */
    private var spinnerTouched = false
    lateinit var clearScoreButton: Button
    lateinit var shake: Animation
    /**
     * Maps the second "|"-separated part of each language_array entry to the first; the spinner
     * shows the values, and keys are looked up with stored or Locale language codes.
     */
    private lateinit var langMap: LinkedHashMap<String, String>
    /**
     * The reverse mapping, label back to code, used to turn the picked spinner label into the code
     * that is stored.
     */
    private lateinit var langMapReverse: LinkedHashMap<String, String>
    private lateinit var languages: Array<String>

    /**
     * finish() plus FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity with the
     * activities above it cleared, or starts a new one, rather than whatever screen lay beneath.
     */
    public override fun onBackPressed() {
        finish()
        val intent = Intent(applicationContext, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * Order matters here: the language maps must exist before the adapter is built, and the
     * spinner's listeners are attached only after the initial selection.
     */
    override fun onCreate(savedInstance: Bundle?) {
        // A window feature must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstance)

        languages = resources.getStringArray(R.array.language_array)
        langMap = LinkedHashMap()
        langMapReverse = LinkedHashMap()
        for (item in languages) {
            // Each entry needs at least two parts; one with no "|" makes parts[1] throw. For a
            // made-up entry "English|en" this gives langMap["en"] = "English" and
            // langMapReverse["English"] = "en".
            val parts = item.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Because these are LinkedHashMaps, a repeated code keeps its first slot but takes the
            // later label, and that order is the spinner order used again in onItemSelected.
            langMap[parts[1]] = parts[0]
            langMapReverse[parts[0]] = parts[1]
        }

        setContentView(R.layout.settings)

        findViewById<CheckBox>(ViewIds.cbAll).setOnClickListener(clickListener)
        findViewById<CheckBox>(ViewIds.cbAmerica).setOnClickListener(clickListener)
        findViewById<CheckBox>(ViewIds.cbAfrica).setOnClickListener(clickListener)
        findViewById<CheckBox>(ViewIds.cbAsia).setOnClickListener(clickListener)
        findViewById<CheckBox>(ViewIds.cbAustralia).setOnClickListener(clickListener)
        findViewById<CheckBox>(ViewIds.cbEurope).setOnClickListener(clickListener)
        // Tapping a region's label forwards to performClick on its checkbox, so labels and boxes
        // take the same path through clickListener.
        findViewById<TextView>(ViewIds.textAll).setOnClickListener { clickAllCheckbox(it) }
        findViewById<TextView>(ViewIds.textAmerica).setOnClickListener { clickAmericaCheckbox(it) }
        findViewById<TextView>(ViewIds.textAfrica).setOnClickListener { clickAfricaCheckbox(it) }
        findViewById<TextView>(ViewIds.textAsia).setOnClickListener { clickAsiaCheckbox(it) }
        findViewById<TextView>(ViewIds.textAustralia).setOnClickListener { clickAustraliaCheckbox(it) }
        findViewById<TextView>(ViewIds.textEurope).setOnClickListener { clickEuropeCheckbox(it) }
        findViewById<SwitchCompat>(ViewIds.switchSound).setOnCheckedChangeListener { button, isChecked ->
            onSoundCheckedChanged(button, isChecked)
        }
        clearScoreButton = findViewById<Button>(R.id.btn_clear_all_score)
        clearScoreButton.setOnClickListener(clickListener)
        shake = AnimationUtils.loadAnimation(this, R.anim.shake)

        // Every widget is reset to unchecked and then checked only from stored values. Setting
        // isChecked on a CheckBox does not fire its OnClickListener, so this pass writes no region
        // flags back.
        findViewById<SwitchCompat>(ViewIds.switchSound).isChecked = false
        findViewById<CheckBox>(ViewIds.cbAll).isChecked = false
        findViewById<CheckBox>(ViewIds.cbAmerica).isChecked = false
        findViewById<CheckBox>(ViewIds.cbAfrica).isChecked = false
        findViewById<CheckBox>(ViewIds.cbAsia).isChecked = false
        findViewById<CheckBox>(ViewIds.cbAustralia).isChecked = false
        findViewById<CheckBox>(ViewIds.cbEurope).isChecked = false
        // Sound defaults to 0 (off) when never stored; regions use PreferenceStore's own default
        // constants.
        soundFlag =
            PreferenceStore.getInt(this, PreferenceStore.keySound, 0, settingsTag)
        allFlag = PreferenceStore.getInt(
            this,
            PreferenceStore.regionAll,
            PreferenceStore.regionAllDefault,
            settingsTag
        )
        americaFlag = PreferenceStore.getInt(
            this,
            PreferenceStore.regionAmerica,
            PreferenceStore.regionAmericaDefault,
            settingsTag
        )
        africaFlag = PreferenceStore.getInt(
            this,
            PreferenceStore.regionAfrica,
            PreferenceStore.regionAfricaDefault,
            settingsTag
        )
        asiaFlag = PreferenceStore.getInt(
            this,
            PreferenceStore.regionAsia,
            PreferenceStore.regionAsiaDefault,
            settingsTag
        )
        europeFlag = PreferenceStore.getInt(
            this,
            PreferenceStore.regionEurope,
            PreferenceStore.regionEuropeDefault,
            settingsTag
        )
        australiaFlag = PreferenceStore.getInt(
            this,
            PreferenceStore.regionAustralia,
            PreferenceStore.regionAustraliaDefault,
            settingsTag
        )
        randomFlag = PreferenceStore.getInt(
            this,
            PreferenceStore.randomMode,
            0,
            settingsTag
        )
        showRateDialogFlag = PreferenceStore.getInt(
            this,
            PreferenceStore.lowRateMode,
            0,
            settingsTag
        )

        // Turning the switch on here fires onSoundCheckedChanged, which stores 1 again, the same
        // value just read.
        if (soundFlag == 1) findViewById<SwitchCompat>(ViewIds.switchSound).isChecked = true
        // The "all" box is shown checked only when the stored "all" flag and all five region flags
        // are 1; a stored all=1 with any region at 0 leaves it unchecked.
        if (
            allFlag == 1 && americaFlag == 1 &&
            africaFlag == 1 && asiaFlag == 1 &&
            europeFlag == 1 && australiaFlag == 1
        ) {
            findViewById<CheckBox>(ViewIds.cbAll).isChecked = true
        }

        if (americaFlag == 1) findViewById<CheckBox>(ViewIds.cbAmerica).isChecked = true
        if (africaFlag == 1) findViewById<CheckBox>(ViewIds.cbAfrica).isChecked = true
        if (asiaFlag == 1) findViewById<CheckBox>(ViewIds.cbAsia).isChecked = true
        if (europeFlag == 1) findViewById<CheckBox>(ViewIds.cbEurope).isChecked = true
        if (australiaFlag == 1) findViewById<CheckBox>(ViewIds.cbAustralia).isChecked = true

        // Labels in LinkedHashMap insertion order, matching the order of language_array.
        val languageArray = langMap.values.toTypedArray()
        val dataAdapter = ArrayAdapter(this, R.layout.spinner_item, R.id.spinnerText, languageArray)
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        findViewById<CustomSpinner>(ViewIds.spinnerLanguage).adapter = dataAdapter
        // Returning false lets the spinner still handle the touch normally; the listener only
        // records that a real user interaction happened.
        findViewById<CustomSpinner>(ViewIds.spinnerLanguage).setOnTouchListener { view, event ->
            spinnerTouched = true
            return@setOnTouchListener false
        }

        // Limit the dropdown popup height to half the screen via the spinner's private popup
        try {
            // Reads Spinner's private mPopup field by reflection. In dialog mode it is not a
            // ListPopupWindow, so the safe cast yields null and the height is left as is.
            val popup = Spinner::class.java.getDeclaredField("mPopup")
            popup.isAccessible = true
            val popupWindow: ListPopupWindow? =
                popup[findViewById<CustomSpinner>(ViewIds.spinnerLanguage)] as? ListPopupWindow
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            // Half the display height in pixels, e.g. 1920 gives a 960-pixel dropdown.
            popupWindow?.height = metrics.heightPixels / 2
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        // An empty string means no language has been saved yet.
        val language = PreferenceStore.getString(
            this,
            PreferenceStore.keyLanguage,
            "",
            settingsTag
        )
        // If the stored code is not in langMap the lookup is null, selectSpinnerItem matches
        // nothing and the spinner stays at its first item.
        if (language != "") {
            selectSpinnerItem(findViewById<CustomSpinner>(ViewIds.spinnerLanguage), langMap[language])
        } else {
            // Falls back to the device language code, e.g. "de", then to "en" when the device
            // language has no entry.
            val systemLang = Locale.getDefault().language
            if (langMap.containsKey(systemLang)) {
                selectSpinnerItem(findViewById<CustomSpinner>(ViewIds.spinnerLanguage), langMap[systemLang])
            } else {
                selectSpinnerItem(findViewById<CustomSpinner>(ViewIds.spinnerLanguage), langMap["en"])
            }
        }

        // Drawable "spinner" is the closed-state background; the events listener below swaps to
        // "spinner1" while the dropdown is open.
        findViewById<CustomSpinner>(ViewIds.spinnerLanguage).background =
            resources.getDrawable(R.drawable.spinner)
        findViewById<CustomSpinner>(ViewIds.spinnerLanguage).setSpinnerEventsListener(
            (object : CustomSpinner.OnSpinnerEventsListener {

                // Both swaps are posted 100 ms later on the main thread instead of being applied
                // at once inside the callback.
                override fun onSpinnerOpened(spinner: Spinner) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        findViewById<CustomSpinner>(ViewIds.spinnerLanguage).background =
                            resources.getDrawable(R.drawable.spinner1)
                    }, 100)
                }

                override fun onSpinnerClosed(spinner: Spinner) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        findViewById<CustomSpinner>(ViewIds.spinnerLanguage).background =
                            resources.getDrawable(R.drawable.spinner)
                    }, 100)
                }
            }))

        // Attached after the initial selectSpinnerItem, and any selection made before a touch is
        // filtered by spinnerTouched.
        findViewById<CustomSpinner>(ViewIds.spinnerLanguage).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapter: AdapterView<*>,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    // Resets to the closed background on every selection, touched or not.
                    findViewById<CustomSpinner>(ViewIds.spinnerLanguage).background =
                        resources.getDrawable(R.drawable.spinner)
                    // Without this check, the spinner's initial and programmatic selections would
                    // re-store the language and re-apply the locale each time the screen opens.
                    if (spinnerTouched) {
                        val languageArray = langMap.values.toTypedArray()
                        // pos indexes the same value order the adapter was built from, so the
                        // label maps back to its code. With the "English|en" example at pos 0,
                        // language becomes "en".
                        val language = langMapReverse[languageArray[pos]]
                        // The billing manager is re-initialised with the parsed new language
                        // before it is stored.
                        InAppManager.initBillingManager(
                            AdsHelper.parseLocale(
                                language
                            )
                        )
                        PreferenceStore.putString(
                            this@Settings,
                            PreferenceStore.keyLanguage,
                            language!!,
                            settingsTag
                        )
                        // Runs only after the new code is stored, so the locale it applies is the
                        // user's new choice.
                        UIUtils.setLocaleLang(this@Settings, true)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
    }

    /**
     * Each name writes its own PreferenceStore key under settingsTag, and .also copies the value
     * into the matching field after the write. An unknown name matches no branch and nothing is
     * stored.
     */
    fun saveFlag(value: Int, name: String) {
        when (name) {
            "africa" -> (
                PreferenceStore.putInt(
                    this,
                    PreferenceStore.regionAfrica,
                    value,
                    settingsTag
                )
                    .also { africaFlag = value })

            "america" -> (
                PreferenceStore.putInt(
                    this,
                    PreferenceStore.regionAmerica,
                    value,
                    settingsTag
                )
                    .also { americaFlag = value })

            "asia" -> (
                PreferenceStore.putInt(
                    this,
                    PreferenceStore.regionAsia,
                    value,
                    settingsTag
                )
                    .also { asiaFlag = value })

            "europe" -> (
                PreferenceStore.putInt(
                    this,
                    PreferenceStore.regionEurope,
                    value,
                    settingsTag
                )
                    .also { europeFlag = value })

            "all" -> (
                PreferenceStore.putInt(this, PreferenceStore.regionAll, value, settingsTag)
                    .also { allFlag = value })

            "sound" -> (
                PreferenceStore.putInt(this, PreferenceStore.keySound, value, settingsTag)
                    .also { soundFlag = value })

            "random" -> (
                PreferenceStore.putInt(
                    this,
                    PreferenceStore.randomMode,
                    value,
                    settingsTag
                )
                    .also { randomFlag = value })

            "australia" -> (
                PreferenceStore.putInt(
                    this,
                    PreferenceStore.regionAustralia,
                    value,
                    settingsTag
                )
                    .also { australiaFlag = value })

            "showRateDialog" -> (
                PreferenceStore.putInt(
                    this,
                    PreferenceStore.lowRateMode,
                    value,
                    settingsTag
                )
                    .also { showRateDialogFlag = value })
        }
    }

    /**
     * Only checks the six boxes and stores the "all" flag; the five region flags are stored by the
     * caller in clickListener.
     */
    fun selectAllRegions() {
        findViewById<CheckBox>(ViewIds.cbAll).isChecked = true
        findViewById<CheckBox>(ViewIds.cbAmerica).isChecked = true
        findViewById<CheckBox>(ViewIds.cbAfrica).isChecked = true
        findViewById<CheckBox>(ViewIds.cbAsia).isChecked = true
        findViewById<CheckBox>(ViewIds.cbAustralia).isChecked = true
        findViewById<CheckBox>(ViewIds.cbEurope).isChecked = true

        allFlag = 1
        saveFlag(1, "all")
    }

    /**
     * settingsTag is the last argument for every settings read and write; the other ten strings
     * are the quiz-mode values passed the same way when scores are reset.
     */
    companion object keys {
        val settingsTag = "SETTINGS"
        val nameToFlagBeginner = "NAME TO FLAG BEGINNER"
        val nameToFlagMedium = "NAME TO FLAG MEDIUM"
        val nameToFlagExpert = "NAME TO FLAG EXPERT"
        val flagToNameBeginner = "FLAG TO NAME BEGINNER"
        val flagToNameMedium = "FLAG TO NAME MEDIUM"
        val flagToNameExpert = "FLAG TO NAME EXPERT"
        val nameToFlagNoFault = "NAME TO FLAG NO FAULT"
        val flagToNameNoFault = "FLAG TO NAME NO FAULT"
        val nameToFlagAllFlags = "NAME TO FLAG ALL FLAGS"
        val flagToNameAllFlags = "FLAG TO NAME ALL FLAGS"
    }

    /**
     * Shared by the six checkboxes and the clear-score button, told apart by view id. The click
     * has already toggled a checkbox when this runs, so isChecked reads the new state.
     */
    private val clickListener = View.OnClickListener {
        // Tapping "all" always ends with everything selected: even if the tap just unchecked it,
        // selectAllRegions checks it again, so "all" cannot be cleared by tapping it.
        if (it.id == R.id.cb_all) {
            selectAllRegions()
            saveFlag(1, "africa")
            saveFlag(1, "asia")
            saveFlag(1, "america")
            saveFlag(1, "australia")
            saveFlag(1, "europe")
        } else if (it.id == R.id.cb_africa) {
            // Checking a region always clears "all", even when this makes all five regions
            // checked; "all" is set again only by tapping it.
            if (findViewById<CheckBox>(ViewIds.cbAfrica).isChecked) {
                africaFlag = 1
                saveFlag(1, "africa")
                findViewById<CheckBox>(ViewIds.cbAll).isChecked = false
                saveFlag(0, "all")
            } else {
                // "all" is stored as 0 here only if its box was still checked, which avoids a
                // redundant write.
                if (findViewById<CheckBox>(ViewIds.cbAll).isChecked) {
                    findViewById<CheckBox>(ViewIds.cbAll).isChecked = false
                    saveFlag(0, "all")
                }

                saveFlag(0, "africa")
                // At least one region must stay selected. Example: only Africa is checked and the
                // user unchecks it; 0 is stored, all five boxes read unchecked, so Africa is
                // checked again and 1 is stored.
                if (!findViewById<CheckBox>(ViewIds.cbAfrica).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbAsia).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbAmerica).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbAustralia).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbEurope).isChecked
                ) {
                    africaFlag = 1
                    saveFlag(1, "africa")
                    findViewById<CheckBox>(ViewIds.cbAfrica).isChecked = true
                }
            }
        } else if (it.id == R.id.cb_asia) {
            // Same rules as Africa: checking clears "all"; unchecking the last checked region
            // re-checks it.
            if (findViewById<CheckBox>(ViewIds.cbAsia).isChecked) {
                asiaFlag = 1
                saveFlag(1, "asia")
                findViewById<CheckBox>(ViewIds.cbAll).isChecked = false
                saveFlag(0, "all")
            } else {
                if (findViewById<CheckBox>(ViewIds.cbAll).isChecked) {
                    findViewById<CheckBox>(ViewIds.cbAll).isChecked = false
                    saveFlag(0, "all")
                }

                saveFlag(0, "asia")
                if (!findViewById<CheckBox>(ViewIds.cbAfrica).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbAsia).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbAmerica).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbAustralia).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbEurope).isChecked
                ) {
                    asiaFlag = 1
                    saveFlag(1, "asia")
                    findViewById<CheckBox>(ViewIds.cbAsia).isChecked = true
                }
            }
        } else if (it.id == R.id.cb_america) {
            // Same rules as Africa, applied to the America box and flag.
            if (findViewById<CheckBox>(ViewIds.cbAmerica).isChecked) {
                americaFlag = 1
                saveFlag(1, "america")
                findViewById<CheckBox>(ViewIds.cbAll).isChecked = false
                saveFlag(0, "all")
            } else {
                if (findViewById<CheckBox>(ViewIds.cbAll).isChecked) {
                    findViewById<CheckBox>(ViewIds.cbAll).isChecked = false
                    saveFlag(0, "all")
                }

                saveFlag(0, "america")
                if (!findViewById<CheckBox>(ViewIds.cbAfrica).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbAsia).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbAmerica).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbAustralia).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbEurope).isChecked
                ) {
                    americaFlag = 1
                    saveFlag(1, "america")
                    findViewById<CheckBox>(ViewIds.cbAmerica).isChecked = true
                }
            }
        } else if (it.id == R.id.cb_australia) {
            // Same rules as Africa, applied to the Australia box and flag.
            if (findViewById<CheckBox>(ViewIds.cbAustralia).isChecked) {
                australiaFlag = 1
                saveFlag(1, "australia")
                findViewById<CheckBox>(ViewIds.cbAll).isChecked = false
                saveFlag(0, "all")
            } else {
                if (findViewById<CheckBox>(ViewIds.cbAll).isChecked) {
                    findViewById<CheckBox>(ViewIds.cbAll).isChecked = false
                    saveFlag(0, "all")
                }

                saveFlag(0, "australia")
                if (!findViewById<CheckBox>(ViewIds.cbAfrica).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbAsia).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbAmerica).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbAustralia).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbEurope).isChecked
                ) {
                    australiaFlag = 1
                    saveFlag(1, "australia")
                    findViewById<CheckBox>(ViewIds.cbAustralia).isChecked = true
                }
            }
        } else if (it.id == R.id.cb_europe) {
            // Same rules as Africa, applied to the Europe box and flag.
            if (findViewById<CheckBox>(ViewIds.cbEurope).isChecked) {
                europeFlag = 1
                saveFlag(1, "europe")
                findViewById<CheckBox>(ViewIds.cbAll).isChecked = false
                saveFlag(0, "all")
            } else {
                if (findViewById<CheckBox>(ViewIds.cbAll).isChecked) {
                    findViewById<CheckBox>(ViewIds.cbAll).isChecked = false
                    saveFlag(0, "all")
                }

                saveFlag(0, "europe")
                if (!findViewById<CheckBox>(ViewIds.cbAfrica).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbAsia).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbAmerica).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbAustralia).isChecked &&
                    !findViewById<CheckBox>(ViewIds.cbEurope).isChecked
                ) {
                    europeFlag = 1
                    saveFlag(1, "europe")
                    findViewById<CheckBox>(ViewIds.cbEurope).isChecked = true
                }
            }
        } else if (it.id == R.id.btn_clear_all_score) {
            // Start animation
            clearScoreButton.startAnimation(shake)

            // Reset the scores after a short delay
            Handler(Looper.getMainLooper()).postDelayed({ resetScores() }, 100)
        }
    }

    /**
     * Writes 0 to the same four keys for each of the ten quiz-mode strings in the companion
     * object, forty writes in all. Settings flags under settingsTag are not touched, and there is
     * no confirmation step.
     */
    private fun resetScores() {
        // Clear the stored scores of every quiz mode
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScore,
            0,
            nameToFlagBeginner
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyHighScore,
            0,
            nameToFlagBeginner
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyWrongCount,
            0,
            nameToFlagBeginner
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScoreCopy,
            0,
            nameToFlagBeginner
        )

        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScore,
            0,
            nameToFlagMedium
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyHighScore,
            0,
            nameToFlagMedium
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyWrongCount,
            0,
            nameToFlagMedium
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScoreCopy,
            0,
            nameToFlagMedium
        )

        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScore,
            0,
            nameToFlagExpert
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyHighScore,
            0,
            nameToFlagExpert
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyWrongCount,
            0,
            nameToFlagExpert
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScoreCopy,
            0,
            nameToFlagExpert
        )

        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScore,
            0,
            flagToNameBeginner
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyHighScore,
            0,
            flagToNameBeginner
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyWrongCount,
            0,
            flagToNameBeginner
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScoreCopy,
            0,
            flagToNameBeginner
        )

        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScore,
            0,
            flagToNameMedium
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyHighScore,
            0,
            flagToNameMedium
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyWrongCount,
            0,
            flagToNameMedium
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScoreCopy,
            0,
            flagToNameMedium
        )

        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScore,
            0,
            flagToNameExpert
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyHighScore,
            0,
            flagToNameExpert
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyWrongCount,
            0,
            flagToNameExpert
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScoreCopy,
            0,
            flagToNameExpert
        )

        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScore,
            0,
            nameToFlagNoFault
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyHighScore,
            0,
            nameToFlagNoFault
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyWrongCount,
            0,
            nameToFlagNoFault
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScoreCopy,
            0,
            nameToFlagNoFault
        )

        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScore,
            0,
            flagToNameNoFault
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyHighScore,
            0,
            flagToNameNoFault
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyWrongCount,
            0,
            flagToNameNoFault
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScoreCopy,
            0,
            flagToNameNoFault
        )

        // The two all-flags modes come last, flag-to-name before name-to-flag.
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScore,
            0,
            flagToNameAllFlags
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyHighScore,
            0,
            flagToNameAllFlags
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyWrongCount,
            0,
            flagToNameAllFlags
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScoreCopy,
            0,
            flagToNameAllFlags
        )

        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScore,
            0,
            nameToFlagAllFlags
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyHighScore,
            0,
            nameToFlagAllFlags
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyWrongCount,
            0,
            nameToFlagAllFlags
        )
        PreferenceStore.putInt(
            this,
            PreferenceStore.keyRuntimeScoreCopy,
            0,
            nameToFlagAllFlags
        )
    }

    /**
     * The View argument is the tapped label and is not used; the work is done by the checkbox's
     * own click handling.
     */
    private fun clickAllCheckbox(it: View) {
        findViewById<CheckBox>(ViewIds.cbAll).performClick()
    }

    private fun clickAmericaCheckbox(it: View) {
        findViewById<CheckBox>(ViewIds.cbAmerica).performClick()
    }

    private fun clickAfricaCheckbox(it: View) {
        findViewById<CheckBox>(ViewIds.cbAfrica).performClick()
    }

    private fun clickEuropeCheckbox(it: View) {
        findViewById<CheckBox>(ViewIds.cbEurope).performClick()
    }

    private fun clickAustraliaCheckbox(it: View) {
        findViewById<CheckBox>(ViewIds.cbAustralia).performClick()
    }

    private fun clickAsiaCheckbox(it: View) {
        findViewById<CheckBox>(ViewIds.cbAsia).performClick()
    }

    // Method to select a spinner item based on its text
    private fun selectSpinnerItem(spinner: Spinner, itemName: String?) {
        // A linear scan over the adapter's labels; the first exact match is selected, and a null
        // or unknown name selects nothing.
        val adapter = spinner.adapter
        for (i in 0 until adapter.count) {
            val item = adapter.getItem(i) as String
            if (item == itemName) {
                // This programmatic selection also reaches onItemSelected, but before any touch
                // spinnerTouched is false, so nothing is stored.
                spinner.setSelection(i)
                break
            }
        }
    }

    /**
     * Fires on every change of the switch, including the one made in onCreate when the stored
     * value is 1. Turning it off relies on saveFlag to set soundFlag to 0.
     */
    private fun onSoundCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            soundFlag = 1
            saveFlag(1, "sound")
        } else {
            saveFlag(0, "sound")
        }
    }
}
