/*
 * On every start, this screen checks whether the pinngle package is installed. If it is, it sends
 * that app's HomeActivity an authorization request carrying this app's package name, then
 * finishes. If not, it logs two analytics events and shows a dialog with a store link. Every path
 * finishes the activity except a successful store launch.
 */
package com.zalrebex.pinngle.wheeloffortune.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import com.zalrebex.pinngle.wheeloffortune.R
import com.zalrebex.pinngle.wheeloffortune.utils.AnalyticsEvents
import com.zalrebex.pinngle.wheeloffortune.utils.Utils

class LoginActivity : AppCompatActivity() {
    /**
     * Set true only when the package is found and never reset here.
     */
    var isInstalled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val actionBar = supportActionBar
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so coming back from the store checks again.
        checkIfPinngleInstalled()
    }

    private fun checkIfPinngleInstalled() {
        if (Utils.isPackageInstalled("com.zalrebex.pinngle", packageManager)) {
            isInstalled = true
            val wofAuth = Intent(Intent.ACTION_SEND)
            val bundle = Bundle()
            bundle.putString("WHEEL_AUTHORIZE", "GET_USER_DATA")
            bundle.putString("WHEEL_PACKAGE", applicationContext.packageName)
            wofAuth.putExtras(bundle)
            // The explicit class name sends the intent straight to one activity in the other
            // package, with no chooser.
            wofAuth.setClassName("com.zalrebex.pinngle", "com.zalrebex.pinngle.screens.HomeActivity")
            startActivity(wofAuth)
            finish()
        } else {
            AnalyticsEvents.instance.logEvent("AUTHORIZATION_EVENT", "No pinngle")
            AnalyticsEvents.instance.logEvent("AUTH_NO_PINNGLE")
            val url: String
            if (Utils.isPackageInstalled(this, "com.farsitel.bazaar")) {
                url = "https://cafebazaar.ir/app/"
            } else {
                url = "http://play.google.com/store/apps/details?id="
            }
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.get_pinngle))
            // The dialog can't be dismissed, so one of the two buttons must decide.
            builder.setCancelable(false)
            builder.setMessage(R.string.get_pinngle_description)
            builder.setPositiveButton(R.string.get_pinngle_install_button) { di, i ->
                val uri = Uri.parse(url + "com.zalrebex.pinngle")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(intent)
                } catch (ex: Exception) {
                    Toast.makeText(this@LoginActivity, getString(R.string.app_is_closed), Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
            builder.setNegativeButton(R.string.get_pinngle_cancel_button) { dialog, which ->
                Toast.makeText(this@LoginActivity, getString(R.string.app_is_closed), Toast.LENGTH_SHORT).show()
                finish()
            }

            val alert = builder.create()
            alert.show()
        }
    }


}
