/*
 * Checks how RequestMultiplePermissions builds its request, answers without a dialog when it can,
 * and turns a returned intent into a grant map.
 */
package com.cyravel.flagsoftheworldquizgame

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import e.RequestMultiplePermissions
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RequestMultiplePermissionsTest {
    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    /**
     * These are the extra keys the contract reads and writes; the test builds its own result
     * intent with them.
     */
    private val extraPermissions = "androidx.activity.result.contract.extra.PERMISSIONS"
    private val extraResults = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS"

    @Test
    fun requestCarriesPermissionsAndAnswersAtOnceOnlyWhenAllGranted() {
        val app = RuntimeEnvironment.getApplication()
        val contract = RequestMultiplePermissions()
        assertArrayEquals(permissions, contract.createIntent(app, permissions).getStringArrayExtra(extraPermissions))

        // An empty request is answered at once with an empty map.
        assertEquals(emptyMap<String, Boolean>(), contract.getSynchronousResult(app, emptyArray())!!.value)
        shadowOf(app).grantPermissions(permissions[0])
        // With one of two granted there is no synchronous answer, so the request must be launched.
        // Once both are granted, the answer maps each permission to true.
        assertNull(contract.getSynchronousResult(app, permissions))
        shadowOf(app).grantPermissions(permissions[1])
        assertEquals(permissions.associateWith { true }, contract.getSynchronousResult(app, permissions)!!.value)
    }

    @Test
    fun resultPairsGrantsWithPermissionsAndIsEmptyWhenCancelled() {
        val contract = RequestMultiplePermissions()
        val data = Intent().putExtra(extraPermissions, permissions)
            .putExtra(extraResults, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        // Grants pair with the permissions by position: GRANTED is true and DENIED is false.
        assertEquals(mapOf(permissions[0] to true, permissions[1] to false), contract.parseResult(Activity.RESULT_OK, data))
        // A cancelled result or a missing intent both give an empty map, not an error.
        assertEquals(emptyMap<String, Boolean>(), contract.parseResult(Activity.RESULT_CANCELED, data))
        assertEquals(emptyMap<String, Boolean>(), contract.parseResult(Activity.RESULT_OK, null))
    }
}
