/*
 * Checks ListOfFlags with Asia and Europe switched on. Each adapter row is built, and its name and
 * flag drawable are read back. The names must equal the two regions' arrays merged and sorted, and
 * each must pair with its own flag.
 */
package com.cyravel.flagsoftheworldquizgame

import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.brivelin.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListOfFlagsTest {
    @Test
    fun listShowsChosenRegionsSortedWithEachNamesOwnFlag() {
        val app = RuntimeEnvironment.getApplication()
        val tag = Settings.keys.settingsTag
        // All is switched off too, so only the two regions turned on below feed the list.
        for (key in listOf(PreferenceStore.regionAll, PreferenceStore.regionAfrica, PreferenceStore.regionAmerica, PreferenceStore.regionAustralia))
            PreferenceStore.putInt(app, key, 0, tag)
        PreferenceStore.putInt(app, PreferenceStore.regionAsia, 1, tag)
        PreferenceStore.putInt(app, PreferenceStore.regionEurope, 1, tag)

        val activity = Robolectric.buildActivity(ListOfFlags::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.flags)
        // Sorted as plain Strings, the same ordering NamedStringMap.compareTo applies to names.
        val expected = (app.resources.getStringArray(R.array.Asia) + app.resources.getStringArray(R.array.Europe)).sorted()
        val names = (0 until list.adapter.count).map { i ->
            val row = list.adapter.getView(i, null, list)
            val name = row.findViewById<TextView>(R.id.questionText).text.toString()
            val flagId = shadowOf(row.findViewById<ImageView>(R.id.flagimage).drawable).createdFromResId
            // The message is the name, so a failure reports which country's flag is wrong.
            assertEquals(name, "flag_" + name.lowercase().replace(' ', '_'), app.resources.getResourceEntryName(flagId))
            name
        }
        assertEquals(expected, names)
    }
}
