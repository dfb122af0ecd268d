// Stand-in for ActiveAndroid's Configuration: the context and the model classes to make tables for.
package com.activeandroid

import android.content.Context

class Configuration private constructor(
    val context: Context,
    val modelClasses: List<Class<out Model>>
) {
    class Builder(private val context: Context) {
        private val modelClasses = ArrayList<Class<out Model>>()

        fun addModelClasses(vararg classes: Class<out Model>): Builder {
            modelClasses.addAll(classes)
            return this
        }

        fun create(): Configuration = Configuration(context, modelClasses.toList())
    }
}
