// Stand-in for Firebase Crashlytics: there is no crash service here, so reports go to the log,
// each recorded exception with the custom keys set so far.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    private val customKeys = LinkedHashMap<String, String>()

    fun recordException(throwable: Throwable) {
        Log.e(TAG, "Non-fatal exception, keys $customKeys", throwable)
    }

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
        Log.d(TAG, "Custom key $key = $value")
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
