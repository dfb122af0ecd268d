// Stand-in for ActiveAndroid's From: runs a Select or a Delete over all rows of one model's table.
package com.activeandroid.query

import com.activeandroid.ActiveAndroid
import com.activeandroid.Model

class From internal constructor(private val type: Class<out Model>, private val deleting: Boolean) {

    /**
     * A select gives every row as a new model object, in the order the rows were saved; a delete
     * removes every row and gives an empty list.
     */
    fun <T : Model> execute(): List<T> {
        val table = ActiveAndroid.tableName(type)
        if (deleting) {
            ActiveAndroid.database.delete(table, null, null)
            return emptyList()
        }
        val fields = ActiveAndroid.columnFields(type)
        val rows = ArrayList<T>()
        ActiveAndroid.database.query(table, null, null, null, null, null, "rowid").use { cursor ->
            while (cursor.moveToNext()) {
                @Suppress("UNCHECKED_CAST")
                val row = type.getDeclaredConstructor().newInstance() as T
                for (field in fields) {
                    val index = cursor.getColumnIndexOrThrow(ActiveAndroid.columnName(field))
                    field.set(row, if (field.type == String::class.java) cursor.getString(index) else cursor.getInt(index))
                }
                rows.add(row)
            }
        }
        return rows
    }
}
