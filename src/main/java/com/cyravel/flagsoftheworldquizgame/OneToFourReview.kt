/*
 * Shows every row stored in the OneToFour table as a list. onCreate takes the flag names and image
 * ids from AdsHelper and reads all the rows. For each row it builds a string map: the heading name
 * from fiName, four flag images and names from indexNum1..4, and four result icons that resultIcon
 * makes from checkIndex1..4. A SimpleAdapter binds each map to one one_to_four_review_list_item
 * view in reviewList.
 */
package com.cyravel.flagsoftheworldquizgame

import android.os.Bundle
import android.util.Log
import android.view.Window
import android.widget.ListView
import android.widget.SimpleAdapter
import app.brivelin.AdsHelper
import app.brivelin.ImmersiveActivity
import com.activeandroid.query.Select
import database.OneToFour

class OneToFourReview : ImmersiveActivity() {

    private var buttonBackground = android.R.drawable.btn_default
    private var records : List<OneToFour>? = null

    /**
     * These slots are overwritten for each row; the map receives each value before the next row
     * replaces it.
     */
    lateinit var check1 : String
    lateinit var check2 : String
    lateinit var check3 : String
    lateinit var check4 : String

    // Maps a stored answer state to the drawable id shown for it (empty when unanswered)
    fun resultIcon(result: Int): String {
        // Code 2 yields the right drawable id and code 3 the wrong drawable id, both as decimal
        // text. Code 1 or any other value, such as 0, yields the empty string.
        var icon = ""
        when (result) {
            1 -> icon = ""
            2 -> icon = Integer.toString(R.drawable.right)
            3 -> icon = Integer.toString(R.drawable.wrong)
        }
        return icon
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // This must come before setContentView, since window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.review_activity)

        var flagNames : ArrayList<String> = ArrayList() // Flag names
        var flagResourceIds : ArrayList<Int> = ArrayList() // Flag icon resource ids

        val adsHelper = AdsHelper()
        flagNames = adsHelper.getFlagNames(this@OneToFourReview)
        flagResourceIds = adsHelper.getFlagResourceIds(this@OneToFourReview)

        // Reads every OneToFour row, unfiltered and unordered.
        records = Select().from(OneToFour::class.java).execute<OneToFour>()

        Log.e("database", records!!.size.toString())

        val arraylist = java.util.ArrayList<java.util.HashMap<String, Any>>()
        arraylist.clear()

        // Each record adds exactly one entry, in query order.
        for (onetofour in records!!){
            var map: HashMap<String, Any> = HashMap()

            check1 = ""
            check2 = ""
            check3 = ""
            check4 = ""

            check1 = resultIcon(onetofour.checkIndex1)
            check2 = resultIcon(onetofour.checkIndex2)
            check3 = resultIcon(onetofour.checkIndex3)
            check4 = resultIcon(onetofour.checkIndex4)

            // Every stored index must be a valid position in the AdsHelper lists; otherwise the
            // list lookup throws and the screen does not open.
            map.put("F_i_name", flagNames[onetofour.fiName])
            // The same indexNum selects both the image and the name. If indexNum3 is 7, the slot
            // shows flagResourceIds[7] beside flagNames[7].
            map.put("F_index1", flagResourceIds[onetofour.indexNum1].toString())
            map.put("F_index2", flagResourceIds[onetofour.indexNum2].toString())
            map.put("F_index3", flagResourceIds[onetofour.indexNum3].toString())
            map.put("F_index4", flagResourceIds[onetofour.indexNum4].toString())
            map.put("N_index1", flagNames[onetofour.indexNum1])
            map.put("N_index2", flagNames[onetofour.indexNum2])
            map.put("N_index3", flagNames[onetofour.indexNum3])
            map.put("N_index4", flagNames[onetofour.indexNum4])
            map.put("Check1", check1)
            map.put("Check2", check2)
            map.put("Check3", check3)
            map.put("Check4", check4)
            arraylist.add(map)
        }
        // The 13 keys map by position onto the 13 view ids. "Check3" is the 12th key and lands on
        // four_check_index_3, the 12th id, so both arrays must change together.
        val simpleAdapter = SimpleAdapter(
                this@OneToFourReview,
                arraylist,
                R.layout.one_to_four_review_list_item,
                arrayOf(
                        "F_i_name",
                        "F_index1", "F_index2", "F_index3", "F_index4",
                        "N_index1", "N_index2", "N_index3", "N_index4",
                        "Check1", "Check2", "Check3", "Check4"
                ),
                intArrayOf(
                        R.id.one_to_four_name, R.id.four_index_flag1, R.id.four_index_flag2, R.id.four_index_flag3,
                        R.id.four_index_flag4, R.id.four_index_flagname1, R.id.four_index_flagname2, R.id.four_index_flagname3,
                        R.id.four_index_flagname4, R.id.four_check_index_1, R.id.four_check_index_2, R.id.four_check_index_3,
                        R.id.four_check_index_4
                )
        )
        // The reviewList ListView has to exist in review_activity for this assignment to work.
        val listView = findViewById<ListView>(R.id.reviewList)
        listView.adapter = simpleAdapter
    }

}
