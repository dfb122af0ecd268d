// Stand-in for ActiveAndroid's @Column: names the table column a model field is stored in. It
// targets fields only, so on a Kotlin property it lands on the backing field.
package com.activeandroid.annotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Column(val name: String)
