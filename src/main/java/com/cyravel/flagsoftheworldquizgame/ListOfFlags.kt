package com.cyravel.flagsoftheworldquizgame

import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.ListView
import android.widget.SimpleAdapter

import com.google.android.gms.ads.AdView

import java.util.Collections

import app.brivelin.AdsHelper
import app.brivelin.ImmersiveActivity
import app.brivelin.NamedStringMap
import app.brivelin.ViewIds

/**
 * usage:
 *    [ListOfFlags] shows list of all flags in the app and its names
 */
class ListOfFlags : ImmersiveActivity() {
    private var flagCount = 0
    private var flagNames = ArrayList<String>()
    private var flagResourceIds = ArrayList<Int>()
    private var context: Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_of_flags)

        val adView = findViewById<AdView>(ViewIds.adView)
        AdsHelper.loadBannerAd(adView, this)

        // init AdsHelper
        val adsHelper = AdsHelper()

        // read flag names into a string array
        flagNames = adsHelper.getFlagNames(context)

        // read flag ids into an integer array
        flagResourceIds = adsHelper.getFlagResourceIds(context)

        // get the size of flag names array list
        flagCount = flagNames.size

        // create a list to hold flagnames and store in it
        val myList = ArrayList<NamedStringMap>()
        var namedStringMap: NamedStringMap
        // flagNames and flagResourceIds must have the same order and at least the same length;
        // index x pairs a name with its drawable id.
        for (x in 0 until flagCount) {
            namedStringMap = NamedStringMap()
            namedStringMap["name"] = flagNames[x]
            // SimpleAdapter binds a String to an ImageView by parsing it as a resource id, so the
            // id is stored as text.
            namedStringMap["image"] = flagResourceIds[x].toString()
            myList.add(namedStringMap)
        }
        // Sorting after pairing keeps each image with its name; the order comes from
        // NamedStringMap's comparison.
        Collections.sort(myList)
        // Positional pairing: "image" fills flagimage and "name" fills questionText.
        val from = arrayOf("image", "name")
        val to = intArrayOf(R.id.flagimage, R.id.questionText)
        val adapter = SimpleAdapter(
            baseContext,
            myList,
            R.layout.list_item,
            from,
            to
        )
        val mylistItems =
            findViewById<ListView>(R.id.flags)
        mylistItems.adapter = adapter
    }
}
