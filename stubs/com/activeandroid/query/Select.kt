// Stand-in for ActiveAndroid's Select: reads all rows of a model's table.
package com.activeandroid.query

import com.activeandroid.Model

class Select {
    fun from(table: Class<out Model>): From = From(table, deleting = false)
}
