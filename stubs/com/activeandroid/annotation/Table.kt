// Stand-in for ActiveAndroid's @Table: names the database table a model class is stored in.
package com.activeandroid.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Table(val name: String)
