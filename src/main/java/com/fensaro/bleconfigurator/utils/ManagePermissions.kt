/*
 * Checks a list of runtime permissions for an activity and, when any is missing, walks the user
 * through granting them. checkPermissions adds up the status codes from ContextCompat. A granted
 * permission is 0 and a denied one is -1, so any nonzero sum means at least one is missing. In
 * that case it opens an alert whose OK button calls requestPermissions. That shows a rationale
 * dialog for the first denied permission, or requests the whole list, with the same request code
 * either way. processPermissionsResult applies the same zero-sum test to the results the system
 * returns.
 */
package com.fensaro.bleconfigurator.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.fensaro.innova.R

class ManagePermissions(
    val activity: Activity,
    val list: List<String>,
    val code: Int
) {
    
    fun checkPermissions(): Boolean {
        return if (permissionStatusSum() != 0) {
            showAlert()
            false
        } else {
            true
        }
    }

    private fun permissionStatusSum(): Int {
        var counter = 0
        for (p in list) {
            counter += ContextCompat.checkSelfPermission(activity, p)
        }
        return counter
    }

    /**
     * Returns the first denied permission in list order.
     */
    private fun deniedPermission(): String {
        for (p in list) {
            if (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_DENIED) return p
        }
        return ""
    }

    private fun showAlert() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.permessi_richiesti))
        builder.setMessage(activity.getString(R.string.alcuni_permessi_richiesti))
        builder.setPositiveButton("OK") { _, _ ->
                requestPermissions()
        }
        builder.setNeutralButton(activity.getString(R.string.annulla), null)
        builder.create().show()
    }

    private fun requestPermissions(){
        val permesso = deniedPermission()
        // If the system advises a rationale for that permission, an explaining dialog comes first.
        // Otherwise every permission in the list is requested at once, including ones already
        // granted.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permesso)) {
            showInContextUI(permesso,activity)
        } else {
            ActivityCompat.requestPermissions(activity, list.toTypedArray(), code)
        }
    }

    private fun showInContextUI(permesso: String, myActivity: Activity) {
        var msgPermission = ""
        // Known permission strings get a specific message, and any other string falls back to the
        // generic required-permissions text.
        when(permesso) {
            "android.permission.ACCESS_FINE_LOCATION" -> {
                msgPermission = activity.getString(R.string.permission_fine_location)
            }
            "android.permission.BLUETOOTH_SCAN" -> {
                msgPermission = activity.getString(R.string.permission_blue_scan)
            }
            "android.permission.BLUETOOTH_CONNECT" ->{
                msgPermission = activity.getString(R.string.permission_blue_connect)
            }
            else -> {
                msgPermission = activity.getString(R.string.permessi_richiesti)
            }
        }

        // Only the single permission that was explained is requested from this dialog.
        AlertDialog.Builder(myActivity)
            .setTitle(myActivity.getString(R.string.richiesta_permesso))
            .setMessage(msgPermission)
            .setPositiveButton(myActivity.getString(R.string.prosegui)) { _, _ ->
                ActivityCompat.requestPermissions(activity, arrayOf(permesso), code)
            }
            .show()
    }

    /**
     * Sums the grant results as in permissionStatusSum. An empty grantResults array also sums to
     * 0 and returns true.
     */
    fun processPermissionsResult(requestCode: Int, permissions: Array<String>,
                                 grantResults: IntArray): Boolean {

        var result = 0
        grantResults.forEach {
            result += it
        }

        return result == PackageManager.PERMISSION_GRANTED
    }
}
