// Stand-in for ActiveAndroid: a small replacement on Android's own SQLite. It opens one database,
// makes a table for each model class from its @Table and @Column annotations, and maps fields to
// columns by reflection.
package com.activeandroid

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import java.lang.reflect.Field

object ActiveAndroid {
    private const val DATABASE_NAME = "Application.db"

    internal lateinit var database: SQLiteDatabase
        private set

    /**
     * Tables that already exist are kept with their rows.
     */
    @JvmStatic
    fun initialize(configuration: Configuration) {
        database = configuration.context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null)
        for (type in configuration.modelClasses) {
            val columns = columnFields(type).joinToString {
                val sqlType = if (it.type == String::class.java) "TEXT" else "INTEGER"
                "\"${columnName(it)}\" $sqlType"
            }
            database.execSQL("CREATE TABLE IF NOT EXISTS \"${tableName(type)}\" ($columns)")
        }
    }

    internal fun tableName(type: Class<*>): String =
        type.getAnnotation(Table::class.java)?.name ?: type.simpleName

    internal fun columnName(field: Field): String = field.getAnnotation(Column::class.java)!!.name

    internal fun columnFields(type: Class<*>): List<Field> =
        type.declaredFields.filter { it.isAnnotationPresent(Column::class.java) }
            .onEach { it.isAccessible = true }
}
