/*
 * Helpers for package checks and for building the Basic credential text from a number and
 * password.
 */
package com.zalrebex.pinngle.wheeloffortune.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import java.nio.charset.StandardCharsets

object Utils{

    /**
     * Reports the enabled flag, so an installed but disabled package gives false, and so does any
     * lookup error.
     */
    fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        return try {
            packageManager.getApplicationInfo(packageName, 0).enabled
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns the versionCode of "com.zalrebex.pinngle", or -1 if that package is not installed.
     */
    fun getVersion(context: Context): Int {
        return try {
            context.packageManager.getPackageInfo("com.zalrebex.pinngle", PackageManager.GET_META_DATA).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            -1
        }

    }

    /**
     * Encodes and then decodes, so the result is the plain credential, for example number "123"
     * and password "x" give "pn123:x".
     */
    fun  fromBase64(number:String , password: String): String {
        var s = toBase64(number, password)
        // java.util.Base64 exists only from API 26, and older devices use the Android class
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return String(java.util.Base64.getDecoder().decode(s))
        } else {
            return String(Base64.decode(s, Base64.DEFAULT))
        }
    }

    fun toBase64(number: String, password: String) : String {
        val s = "${getNumberWithPn(number)}:$password"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return String(java.util.Base64.getEncoder().encode(s.toByteArray(StandardCharsets.UTF_8)))
        } else {
            // NO_WRAP keeps the output on one line, matching the java encoder, so it fits in a
            // header.
            return String(Base64.encode(s.toByteArray(StandardCharsets.UTF_8), Base64.NO_WRAP))
        }
    }

    fun getNumberWithPn(number: String):String {
        return "pn$number";
    }

    /**
     * Unlike the other overload, this returns true for disabled packages too.
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        val pm = context.packageManager
        try {
            pm.getPackageInfo(packageName, 0)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }
}
