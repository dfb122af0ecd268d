/*
 * Robolectric tests of AdsHelper's flag lists and locale parsing. Region switches are written
 * under the settings tag, then the name list and the drawable-id list are read back and compared
 * with the string arrays of the chosen regions. Language codes are parsed both from plain strings
 * and from a stub array served through a wrapped context.
 */
package com.cyravel.flagsoftheworldquizgame

import android.content.ContextWrapper
import android.content.res.Resources
import app.brivelin.AdsHelper
import app.brivelin.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

/** The flag lists built from the regions chosen in Settings, and the language codes of the app. */
@RunWith(RobolectricTestRunner::class)
class AdsHelperTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Order matters: storeRegions zips these keys with its arguments, so the n-th value goes to
     * the n-th key, and zip drops any extra values.
     */
    private val regionKeys = listOf(PreferenceStore.regionAll, PreferenceStore.regionAfrica, PreferenceStore.regionAmerica,
        PreferenceStore.regionAsia, PreferenceStore.regionAustralia, PreferenceStore.regionEurope)

    private fun storeRegions(vararg values: Int) =
        regionKeys.zip(values.toList()).forEach { (key, v) -> PreferenceStore.putInt(app, key, v, Settings.settingsTag) }

    /** Names and flag ids of the chosen regions, checked to name the same country at each index. */
    private fun flagList(): List<String> {
        val names = AdsHelper().getFlagNames(app)
        val ids = AdsHelper().getFlagResourceIds(app)
        // Each name must pair with the drawable entry named flag_ plus the lowercased name with
        // spaces turned into underscores; for example, a name "South Africa" must sit at the same
        // index as flag_south_africa.
        assertEquals(names.map { "flag_" + it.lowercase().replace(' ', '_') },
            ids.map { app.resources.getResourceEntryName(it) })
        return names
    }

    @Test
    fun chosenRegionsFeedTheFlagListsAndNoRegionFallsBackToAll() {
        storeRegions(0, 0, 0, 1, 0, 0)
        assertEquals(app.resources.getStringArray(R.array.Asia).toList(), flagList())

        // With all six off, the expected list is every region in the order Africa, America,
        // Oceania, Asia, Europe, and regionAll is expected back as 1 in the settings file.
        storeRegions(0, 0, 0, 0, 0, 0)
        val all = listOf(R.array.Africa, R.array.America, R.array.Oceania, R.array.Asia, R.array.Europe)
            .flatMap { app.resources.getStringArray(it).toList() }
        assertEquals(all, flagList())
        assertEquals(1, PreferenceStore.getInt(app, PreferenceStore.regionAll, 0, Settings.settingsTag))
    }

    @Test
    fun parseLocaleAndLanguageLocales() {
        assertEquals(Locale("en"), AdsHelper.parseLocale(null))
        assertEquals(Locale("en"), AdsHelper.parseLocale(""))
        // Upper-case input still equals Locale("de"), because Locale lowercases the language.
        assertEquals(Locale("de"), AdsHelper.parseLocale("DE"))
        // The -r form, as in Android resource qualifiers, splits into language pt and region BR.
        assertEquals(Locale("pt", "BR"), AdsHelper.parseLocale("pt-rBR"))
        // A hyphen without the r is expected to throw IndexOutOfBoundsException.
        assertThrows(IndexOutOfBoundsException::class.java) { AdsHelper.parseLocale("pt-BR") }
        // The app's real language array yields English then German, in array order.
        assertEquals(listOf(Locale("en"), Locale("de")), AdsHelper.getLanguageLocales(app))

        // An empty code or an entry without exactly two parts gives English.
        @Suppress("DEPRECATION")
        val resources = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            // Entries take the form display name|code; these four cover an empty code, no
            // separator, three parts and a valid code.
            override fun getStringArray(id: Int) = arrayOf("Empty|", "Malformed", "a|b|c", "Portugues|pt-rBR")
        }
        // Only getResources is overridden, so getLanguageLocales reads the stub array while every
        // other call reaches the application.
        val context = object : ContextWrapper(app) { override fun getResources() = resources }
        assertEquals(listOf(Locale("en"), Locale("en"), Locale("en"), Locale("pt", "BR")),
            AdsHelper.getLanguageLocales(context))
    }
}
