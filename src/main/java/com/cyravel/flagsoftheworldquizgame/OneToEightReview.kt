/*
 * Builds a read-only list screen from every row stored in the OneToEight table. onCreate gets the
 * flag names and flag image ids from AdsHelper and reads all the rows. Each row becomes one map of
 * strings: a heading name picked by fiName, eight flag image ids and eight flag names picked by
 * indexNum1..8, and eight result icons that resultIcon derives from checkIndex1..8. A
 * SimpleAdapter then copies each map into one one_to_eight_review_list_item view inside the
 * reviewList ListView.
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
import database.OneToEight

/**
 * All work happens once in onCreate and nothing refreshes it, so rows saved while the screen is
 * open appear only when the activity is created again.
 */
class OneToEightReview : ImmersiveActivity() {

    private var buttonBackground = android.R.drawable.btn_default
    private var records : List<OneToEight>? = null

    /**
     * These are scratch slots reused for every row. Each value is copied into that row's map
     * before the next row overwrites it, so earlier list entries keep their own icons.
     */
    lateinit var check1 : String
    lateinit var check2 : String
    lateinit var check3 : String
    lateinit var check4 : String
    lateinit var check5 : String
    lateinit var check6 : String
    lateinit var check7 : String
    lateinit var check8 : String

    // Maps a stored answer state to the drawable id shown for it (empty when unanswered)
    fun resultIcon(result: Int): String {
        // Codes 2 and 3 give the decimal text of the right or wrong drawable id. Code 1 and any
        // code outside 1..3, such as 0 or 4, leave the empty string.
        var icon = ""
        when (result) {
            1 -> icon = ""
            2 -> icon = Integer.toString(R.drawable.right)
            3 -> icon = Integer.toString(R.drawable.wrong)
        }
        return icon
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // This has to come before setContentView, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.review_activity)

        var flagNames : ArrayList<String> = ArrayList() // Flag names
        var flagResourceIds : ArrayList<Int> = ArrayList() // Flag icon resource ids

        val adsHelper = AdsHelper()
        flagNames = adsHelper.getFlagNames(this@OneToEightReview)
        flagResourceIds = adsHelper.getFlagResourceIds(this@OneToEightReview)

        // The query loads every OneToEight row with no filter and no ordering, so the list follows
        // whatever order the query returns.
        records = Select().from(OneToEight::class.java).execute<OneToEight>()

        // Logs the number of rows at error level under the tag "database".
        Log.e("database", records!!.size.toString())

        val arraylist = java.util.ArrayList<java.util.HashMap<String, Any>>()
        arraylist.clear()

        // The loop builds one map per stored row, and the adapter shows the rows in the order of
        // this list.
        for (onetoeight in records!!){
            var map: HashMap<String, Any> = HashMap()

            check1 = ""
            check2 = ""
            check3 = ""
            check4 = ""
            check5 = ""
            check6 = ""
            check7 = ""
            check8 = ""

            check1 = resultIcon(onetoeight.checkIndex1)
            check2 = resultIcon(onetoeight.checkIndex2)
            check3 = resultIcon(onetoeight.checkIndex3)
            check4 = resultIcon(onetoeight.checkIndex4)
            check5 = resultIcon(onetoeight.checkIndex5)
            check6 = resultIcon(onetoeight.checkIndex6)
            check7 = resultIcon(onetoeight.checkIndex7)
            check8 = resultIcon(onetoeight.checkIndex8)

            // fiName, like every indexNum, is a position in the lists from AdsHelper. A value
            // outside 0 until the list size throws IndexOutOfBoundsException and onCreate fails.
            map.put("F_i_name", flagNames[onetoeight.fiName])
            // The picture and the name for a slot use the same position. If indexNum1 is 5,
            // F_index1 gets flagResourceIds[5] and N_index1 gets flagNames[5], so the two lists
            // must line up by position.
            map.put("F_index1", flagResourceIds[onetoeight.indexNum1].toString())
            map.put("F_index2", flagResourceIds[onetoeight.indexNum2].toString())
            map.put("F_index3", flagResourceIds[onetoeight.indexNum3].toString())
            map.put("F_index4", flagResourceIds[onetoeight.indexNum4].toString())
            map.put("F_index5", flagResourceIds[onetoeight.indexNum5].toString())
            map.put("F_index6", flagResourceIds[onetoeight.indexNum6].toString())
            map.put("F_index7", flagResourceIds[onetoeight.indexNum7].toString())
            map.put("F_index8", flagResourceIds[onetoeight.indexNum8].toString())
            map.put("N_index1", flagNames[onetoeight.indexNum1])
            map.put("N_index2", flagNames[onetoeight.indexNum2])
            map.put("N_index3", flagNames[onetoeight.indexNum3])
            map.put("N_index4", flagNames[onetoeight.indexNum4])
            map.put("N_index5", flagNames[onetoeight.indexNum5])
            map.put("N_index6", flagNames[onetoeight.indexNum6])
            map.put("N_index7", flagNames[onetoeight.indexNum7])
            map.put("N_index8", flagNames[onetoeight.indexNum8])
            map.put("Check1", check1)
            map.put("Check2", check2)
            map.put("Check3", check3)
            map.put("Check4", check4)
            map.put("Check5", check5)
            map.put("Check6", check6)
            map.put("Check7", check7)
            map.put("Check8", check8)
            arraylist.add(map)
        }
        // The from keys and the to ids pair up by position, 25 of each. "Check3" is the 20th key
        // and fills eight_check_index_3, the 20th id, so adding a key without an id at the same
        // place shifts every later binding.
        val simpleAdapter = SimpleAdapter(
                this@OneToEightReview,
                arraylist,
                R.layout.one_to_eight_review_list_item,
                arrayOf(
                        "F_i_name",
                        "F_index1", "F_index2", "F_index3", "F_index4",
                        "F_index5", "F_index6", "F_index7", "F_index8",
                        "N_index1", "N_index2", "N_index3", "N_index4",
                        "N_index5", "N_index6", "N_index7", "N_index8",
                        "Check1", "Check2", "Check3", "Check4",
                        "Check5", "Check6", "Check7", "Check8"
                ),
                intArrayOf(
                        R.id.one_to_eight_name,
                        R.id.eight_index_flag1, R.id.eight_index_flag2, R.id.eight_index_flag3, R.id.eight_index_flag4,
                        R.id.eight_index_flag5, R.id.eight_index_flag6, R.id.eight_index_flag7, R.id.eight_index_flag8,
                        R.id.eight_index_flagname1, R.id.eight_index_flagname2, R.id.eight_index_flagname3, R.id.eight_index_flagname4,
                        R.id.eight_index_flagname5, R.id.eight_index_flagname6, R.id.eight_index_flagname7, R.id.eight_index_flagname8,
                        R.id.eight_check_index_1, R.id.eight_check_index_2, R.id.eight_check_index_3, R.id.eight_check_index_4,
                        R.id.eight_check_index_5, R.id.eight_check_index_6, R.id.eight_check_index_7, R.id.eight_check_index_8
                )
        )
        // review_activity must contain a ListView with the id reviewList, or setting its adapter
        // fails.
        val listView = findViewById<ListView>(R.id.reviewList)
        listView.adapter = simpleAdapter
    }

}
