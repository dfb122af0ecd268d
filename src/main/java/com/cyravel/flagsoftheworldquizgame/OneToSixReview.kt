/*
 * Lists every row of the OneToSix table for review. onCreate fetches the flag names and flag image
 * ids through AdsHelper and loads all the rows. Each row becomes one map of strings: the heading
 * name chosen by fiName, six flag images and six names chosen by indexNum1..6, and six result
 * icons that resultIcon converts from checkIndex1..6. A SimpleAdapter places each map into a
 * one_to_six_review_list_item view within the reviewList ListView.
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
import database.OneToSix

/**
 * The screen is filled once during onCreate; later database changes are not shown until the
 * activity is recreated.
 */
class OneToSixReview : ImmersiveActivity() {

    private var buttonBackground = android.R.drawable.btn_default
    private var records : List<OneToSix>? = null

    /**
     * These hold one row's icons at a time. They are copied into the row's map before the loop
     * moves on, so reusing them across rows does not change earlier entries.
     */
    lateinit var check1 : String
    lateinit var check2 : String
    lateinit var check3 : String
    lateinit var check4 : String
    lateinit var check5 : String
    lateinit var check6 : String

    // Maps a stored answer state to the drawable id shown for it (empty when unanswered)
    fun resultIcon(result: Int): String {
        // Only codes 2 and 3 produce an icon, as the decimal string of the right or wrong drawable
        // id. Code 1 and unmatched codes such as 0 or 5 return the empty string.
        var icon = ""
        when (result) {
            1 -> icon = ""
            2 -> icon = Integer.toString(R.drawable.right)
            3 -> icon = Integer.toString(R.drawable.wrong)
        }
        return icon
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // This is placed before setContentView, because window features may only be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.review_activity)

        var flagNames : ArrayList<String> = ArrayList() // Flag names
        var flagResourceIds : ArrayList<Int> = ArrayList() // Flag icon resource ids

        val adsHelper = AdsHelper()
        flagNames = adsHelper.getFlagNames(this@OneToSixReview)
        flagResourceIds = adsHelper.getFlagResourceIds(this@OneToSixReview)

        // Fetches all OneToSix rows without a where clause or orderBy, so the display order is the
        // query's order.
        records = Select().from(OneToSix::class.java).execute<OneToSix>()

        // Writes the row count to the log at error level, tagged "database".
        Log.e("database", records!!.size.toString())

        val arraylist = java.util.ArrayList<java.util.HashMap<String, Any>>()
        arraylist.clear()

        // One adapter entry is produced per row, in the order the rows arrive.
        for (onetosix in records!!){
            var map: HashMap<String, Any> = HashMap()

            check1 = ""
            check2 = ""
            check3 = ""
            check4 = ""
            check5 = ""
            check6 = ""

            check1 = resultIcon(onetosix.checkIndex1)
            check2 = resultIcon(onetosix.checkIndex2)
            check3 = resultIcon(onetosix.checkIndex3)
            check4 = resultIcon(onetosix.checkIndex4)
            check5 = resultIcon(onetosix.checkIndex5)
            check6 = resultIcon(onetosix.checkIndex6)

            // fiName and the six indexNum values index the AdsHelper lists directly. A value below
            // 0 or at least the list size throws IndexOutOfBoundsException.
            map.put("F_i_name", flagNames[onetosix.fiName])
            // The image and the name of a slot share one index. For indexNum4 = 2, F_index4 is
            // flagResourceIds[2] and N_index4 is flagNames[2], so both lists must keep the same
            // order.
            map.put("F_index1", flagResourceIds[onetosix.indexNum1].toString())
            map.put("F_index2", flagResourceIds[onetosix.indexNum2].toString())
            map.put("F_index3", flagResourceIds[onetosix.indexNum3].toString())
            map.put("F_index4", flagResourceIds[onetosix.indexNum4].toString())
            map.put("F_index5", flagResourceIds[onetosix.indexNum5].toString())
            map.put("F_index6", flagResourceIds[onetosix.indexNum6].toString())
            map.put("N_index1", flagNames[onetosix.indexNum1])
            map.put("N_index2", flagNames[onetosix.indexNum2])
            map.put("N_index3", flagNames[onetosix.indexNum3])
            map.put("N_index4", flagNames[onetosix.indexNum4])
            map.put("N_index5", flagNames[onetosix.indexNum5])
            map.put("N_index6", flagNames[onetosix.indexNum6])
            map.put("Check1", check1)
            map.put("Check2", check2)
            map.put("Check3", check3)
            map.put("Check4", check4)
            map.put("Check5", check5)
            map.put("Check6", check6)
            arraylist.add(map)
        }
        // There are 19 keys and 19 ids, matched by position. "N_index2" is the 9th key and binds
        // to six_index_flagname2, the 9th id, so inserting into one array without the other
        // misplaces every later value.
        val simpleAdapter = SimpleAdapter(
                this@OneToSixReview,
                arraylist,
                R.layout.one_to_six_review_list_item,
                arrayOf(
                        "F_i_name",
                        "F_index1", "F_index2", "F_index3", "F_index4",
                        "F_index5", "F_index6",
                        "N_index1", "N_index2", "N_index3", "N_index4",
                        "N_index5", "N_index6",
                        "Check1", "Check2", "Check3", "Check4",
                        "Check5", "Check6"
                ),
                intArrayOf(
                        R.id.one_to_six_name, R.id.six_index_flag1, R.id.six_index_flag2, R.id.six_index_flag3, R.id.six_index_flag4,
                        R.id.six_index_flag5, R.id.six_index_flag6,
                        R.id.six_index_flagname1, R.id.six_index_flagname2, R.id.six_index_flagname3, R.id.six_index_flagname4,
                        R.id.six_index_flagname5, R.id.six_index_flagname6,
                        R.id.six_check_index_1, R.id.six_check_index_2, R.id.six_check_index_3, R.id.six_check_index_4,
                        R.id.six_check_index_5, R.id.six_check_index_6
                )
        )
        // review_activity must provide a ListView with the id reviewList; otherwise assigning the
        // adapter fails.
        val listView = findViewById<ListView>(R.id.reviewList)
        listView.adapter = simpleAdapter
    }

}
