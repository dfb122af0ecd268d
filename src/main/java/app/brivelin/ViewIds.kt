/*
 * Holds resource ids from R.id as plain Int values, grouped by the screen that uses them, so code
 * can pass them to findViewById without naming R directly. Each value is only an id, not a view;
 * the lookup still happens in the screen that holds the layout.
 */
package app.brivelin

import com.cyravel.flagsoftheworldquizgame.R

/**
 * The ids of the views the screens look up, one for each view of the same name.
 */
object ViewIds {
    val adView = R.id.adView
    val sceneRoot = R.id.sceneRoot

    /**
     * Answer buttons for the quiz screens: text buttons first, then image buttons.
     */
    val button1 = R.id.button1
    val button2 = R.id.button2
    val button3 = R.id.button3
    val button4 = R.id.button4
    val button5 = R.id.button5
    val button6 = R.id.button6
    val imageButton1 = R.id.imageButton1
    val imageButton2 = R.id.imageButton2
    val imageButton3 = R.id.imageButton3
    val imageButton4 = R.id.imageButton4
    val imageButton5 = R.id.imageButton5
    val imageButton6 = R.id.imageButton6
    val imageButton7 = R.id.imageButton7
    val imageButton8 = R.id.imageButton8
    /**
     * flagImage is the view whose background FlagToNameQuizTest reads to learn which flag a
     * question shows.
     */
    val questionImage = R.id.questionImage
    val flagImage = R.id.flagImage
    val questionText = R.id.questionText
    val progressBar = R.id.progressBar
    val progressText = R.id.progressText
    val timerText = R.id.timerText

    /**
     * Views that GameOverTest reads or clicks on the game-over screen: the record text, the two
     * equation texts, the total, the review, home and next buttons, the result layout and the
     * animation view.
     */
    val gradientTitle = R.id.gradientTitle
    val newRecordText = R.id.newRecordText
    val equationFlagText = R.id.equationFlagText
    val equationNameText = R.id.equationNameText
    val totalText = R.id.totalText
    val reviewButton = R.id.reviewButton
    val homeButton = R.id.homeButton
    val nextButton = R.id.nextButton
    val resultLayout = R.id.resultLayout
    val lottieView = R.id.lottieView

    /**
     * The layout ids use underscores (cb_all) while the Kotlin names here are camelCase.
     */
    val cbAll = R.id.cb_all
    val cbAfrica = R.id.cb_africa
    val cbAmerica = R.id.cb_america
    val cbAsia = R.id.cb_asia
    val cbAustralia = R.id.cb_australia
    val cbEurope = R.id.cb_europe
    val textAll = R.id.textAll
    val textAfrica = R.id.textAfrica
    val textAmerica = R.id.textAmerica
    val textAsia = R.id.textAsia
    val textAustralia = R.id.textAustralia
    val textEurope = R.id.textEurope
    /**
     * Settings screen controls for sound and language.
     */
    val switchSound = R.id.switchSound
    val spinnerLanguage = R.id.spinnerLanguage
}
