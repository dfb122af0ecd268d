// Stand-in for ActiveAndroid's Model: the base of a stored class; save() adds the object as a new row.
package com.activeandroid

import android.content.ContentValues

open class Model {

    /**
     * Returns the new row's id.
     */
    fun save(): Long {
        val values = ContentValues()
        for (field in ActiveAndroid.columnFields(javaClass)) {
            val name = ActiveAndroid.columnName(field)
            when (val value = field.get(this)) {
                is String -> values.put(name, value)
                is Int -> values.put(name, value)
                else -> values.putNull(name)
            }
        }
        return ActiveAndroid.database.insertOrThrow(ActiveAndroid.tableName(javaClass), null, values)
    }
}
