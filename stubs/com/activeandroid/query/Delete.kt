// Stand-in for ActiveAndroid's Delete: removes all rows of a model's table.
package com.activeandroid.query

import com.activeandroid.Model

class Delete {
    fun from(table: Class<out Model>): From = From(table, deleting = true)
}
