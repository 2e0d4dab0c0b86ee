/*
 * Runs a wheel-of-fortune screen for a user whose credentials arrive in the launching intent,
 * keeping a per-user Room database of rewards and an ad manager. The wheel's values come from the
 * server on a background task, are sorted and drawn, and only then is the account balance fetched.
 * A tap on spin asks the server for the result, animates the wheel to it and keeps the amount in
 * lastWin. When the spin ends, a non-skippable video is shown 3 seconds later, and watching it
 * credits lastWin to both balance labels and stores it in the database. The spin button is enabled
 * only while an ad is ready, and each flow re-enables it.
 */
package com.zalrebex.pinngle.wheeloffortune.view

import android.annotation.SuppressLint
import android.arch.persistence.room.Room
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.zalrebex.pinngle.wheeloffortune.R
import com.zalrebex.pinngle.wheeloffortune.WheelApplication
import com.zalrebex.pinngle.wheeloffortune.custom.WheelView
import com.zalrebex.pinngle.wheeloffortune.database.AppDatabase
import com.zalrebex.pinngle.wheeloffortune.database.BonusEntity
import com.zalrebex.pinngle.wheeloffortune.manager.AppodealManager
import com.zalrebex.pinngle.wheeloffortune.model.AppBonus
import com.zalrebex.pinngle.wheeloffortune.model.ServiceResult
import com.zalrebex.pinngle.wheeloffortune.network.HttpServices
import com.zalrebex.pinngle.wheeloffortune.utils.AnalyticsEvents
import com.zalrebex.pinngle.wheeloffortune.utils.Utils
import com.zalrebex.pinngle.wheeloffortune.utils.WheelConstants

class WheelActivity: AppCompatActivity(), WheelView.OnAnimationListener, AppodealManager.AdListener {

    /**
     * Set here in onCreate and reassigned in setDaily from the application, which holds the same
     * instance registered in onCreate.
     */
    lateinit var db: AppDatabase

    private lateinit var wheelView: WheelView
    private lateinit var creditsCountWin: TextView
    private lateinit var spinButton: Button
    private lateinit var viewVideoAdButton: Button
    private lateinit var creditsForActionButton: Button
    private lateinit var appodealManager: AppodealManager
    lateinit var dailyBalanceTextView: TextView
    private lateinit var balanceTextView: TextView
    /**
     * Passed to every spinCircle call and flipped from the options menu, so a change affects the
     * next spin only.
     */
    private var shouldRotateWheel = true
    private var menu: Menu? = null

    @SuppressLint("StaticFieldLeak")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wheel)

        // The user and pass properties further down are initialised to "" at construction, before
        // onCreate runs; getStringExtra replaces them with null when an extra is absent.
        user = intent.getStringExtra(WHEEL_USER)
        pass = intent.getStringExtra(WHEEL_USER_PASSWORD)

        // Without both credentials a non-cancelable dialog is shown whose only button finishes the
        // activity, and the return skips all of the setup below.
        if (user == null || pass == null) {
            AnalyticsEvents.instance.logEvent("AUTHORIZATION_EVENT", "Has pinngle, not registered")
            AnalyticsEvents.instance.logEvent("AUTH_HAS_PINNGLE_NOT_REGISTERED")
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.didnt_auth)
            builder.setMessage(R.string.didnt_auth_message)
            builder.setCancelable(false)
            builder.setNegativeButton(R.string.didnt_auth_negative_btn, DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                finish()
            }).show()
            return
        }

        AnalyticsEvents.instance.logEvent("AUTHORIZED")
        AnalyticsEvents.instance.logEvent("AUTHORIZATION_EVENT", "Authorized")
        // The database file is named after the user, so user "42" gets "42.db" and each account
        // keeps its own reward history.
        db = Room.databaseBuilder(applicationContext, AppDatabase::class.java, "$user.db").build()
        // Registering the database with the application lets setDaily fetch it back from a worker
        // thread.
        WheelApplication.instance.setDatabase(db)
        Log.i("debug_pass", "$user")
        WheelApplication.instance.isNetworkConnected()
        if (WheelConstants.IS_DEBUG) {
            Toast.makeText(this, "Authorized with Pinngle", Toast.LENGTH_SHORT).show()
        }
        // The ad id is the user prefixed with "pn", and this activity is passed in so the ad
        // callbacks at the end of the class reach it.
        appodealManager = AppodealManager(this, "pn" + user).initAppodeal(this)
        initWheel()
        spinButton = findViewById(R.id.btn_spin)
        spinButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                spinWheel()
            }
        })

        // Until an ad is ready the button shows the waiting drawable and ignores taps; onAdReady
        // switches it to the go drawable.
        if (!appodealManager.isReadyToShow()) {
            spinButton.setEnabled(false)
            spinButton.setBackgroundResource(R.drawable.wait_for_ads)
        } else {
            spinButton.setEnabled(true)
            spinButton.setBackgroundResource(R.drawable.circle_go)
        }

        balanceTextView = findViewById(R.id.tv_credicts_count_total)
        creditsCountWin = findViewById(R.id.tv_credits_count_today_circle)
        viewVideoAdButton = findViewById(R.id.button_view_video_for_credits)
        viewVideoAdButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                appodealManager.showRewardedVideo()
            }
        })

        dailyBalanceTextView = findViewById(R.id.tv_credicts_count_today)
        // This must come after the database is built, because setDaily reads it.
        setDaily()

        creditsForActionButton = findViewById(R.id.button_credits_for_action)
        creditsForActionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Shows only the network check's Boolean result as the text "true" or "false".
                Toast.makeText(this@WheelActivity, WheelApplication.instance.isNetworkConnected().toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    // Adds the last win to the number in front of the first space of the text ("<number> BPS")
    private fun updateBonusesInTextView(textView: TextView) {
        val text = textView.text
        // For "120 BPS" and lastWin 30, the first space is at index 3, removing from there leaves
        // "120" and the label becomes "150 BPS"; text without a space or with a non-numeric prefix
        // throws. Any suffix, such as a currency code, is replaced by BPS.
        val numberString = text.replaceRange(text.indexOf(" "), text.length, "").toString()
        val number = Integer.parseInt(numberString)
        textView.text = (number + lastWin).toString() + " " + "BPS"
    }

    /**
     * Both values are encoded with Utils.toBase64 for every server request below.
     */
    var user: String? = ""
    private val WHEEL_USER: String = "WHEEL_USER"
    var pass: String? = ""
    private val WHEEL_USER_PASSWORD: String = "WHEEL_USER_PASSWORD"

    private fun setDaily() {
        // The DAO query runs on its own thread, and each result is posted back to the label so the
        // view changes on the UI thread.
        Thread(object : Runnable {
            override fun run() {
                db = WheelApplication.instance.getDatabase()
                val bonusDao = db.bonusDao()
                val todaysRewards = bonusDao.getTodaysRewards()
                // A null sum, meaning no rewards are recorded for today, is shown as "0 BPS".
                if (todaysRewards != null) {
                    dailyBalanceTextView.post(object: Runnable {
                        override fun run() {
                            dailyBalanceTextView.text = "$todaysRewards BPS"
                        }
                    })
                } else {
                    dailyBalanceTextView.post(object: Runnable {
                        override fun run() {
                            dailyBalanceTextView.text = "0 BPS"
                        }
                    })
                }
            }
        }).start()
    }

    /**
     * Holds the server's result of the latest spin until onAdWatched credits it.
     */
    private var lastWin: Int = 0

    @SuppressLint("StaticFieldLeak")
    private fun getUserBonuses() {
        // The request runs in doInBackground and the label is set in onPostExecute on the UI
        // thread; a failed request leaves the label unchanged.
        object : AsyncTask<Void, Void, AppBonus?>() {
            override fun doInBackground(vararg params: Void?): AppBonus? {
                val userBonus = HttpServices.getUserBonus(Utils.toBase64(user!!, pass!!), "0", "0")
                return userBonus?.body
            }

            override fun onPostExecute(result: AppBonus?) {
                if (result != null) {
                    val balance = result.bonus.balance.toString()
                    // A decimal balance is truncated, not rounded: "12.75" becomes 12.75f, then
                    // 12, then "12".
                    val balanceTextViewStr = balance.toFloat().toInt().toString()
                    balanceTextView.text = "$balanceTextViewStr ${result.bonus.currencyCode}"
                }
                super.onPostExecute(result)
            }
        }.execute()
    }

    private fun initWheel() {
        wheelView = findViewById(R.id.wheel_view)
        // The activity receives onSpinFinished from the wheel through this listener.
        wheelView.addAnimationListener(this)
        getWheelBonuses()
    }

    @SuppressLint("StaticFieldLeak")
    private fun getWheelBonuses() {
        object : AsyncTask<Void, Void, List<Int>?>() {
            override fun doInBackground(vararg params: Void?): List<Int>? {
                val wheelOfFortuneBonusesByUserCountry = HttpServices.getWheelOfFortuneBonusesByUserCountry(Utils.toBase64(user!!, pass!!))
                return wheelOfFortuneBonusesByUserCountry?.body
            }

            override fun onPostExecute(result: List<Int>?) {
                if (result != null) {
                    // Values are handed to the wheel in ascending order, so [50, 10, 20] becomes
                    // [10, 20, 50].
                    val sorted = result.sorted()
                    wheelView.setWheelValues(sorted)
                    wheelView.invalidate()
                    // The balance is requested only after the wheel values arrive; a null result
                    // leaves both the wheel and the button as they were.
                    spinButton.setEnabled(appodealManager.isReadyToShow())
                    getUserBonuses()
                }
                super.onPostExecute(result)
            }
        }.execute()
    }

    @SuppressLint("StaticFieldLeak")
    private fun spinWheel() {
        // Disabling first stops repeated taps while the request is in flight; only some outcomes
        // below enable it again.
        spinButton.setEnabled(false)
        // If the wheel has no values yet, this tap only requests them again and does not spin;
        // their arrival re-enables the button while an ad is ready.
        if (!wheelView.isWheelInited) {
            initWheel()
            return
        }
        object : AsyncTask<Void, Void, ServiceResult<String>?>() {
            override fun doInBackground(vararg params: Void?): ServiceResult<String>? {
                return HttpServices.rotateWheelOfFortune(Utils.toBase64(user!!, pass!!))
            }

            override fun onPostExecute(response: ServiceResult<String>?) {
                if (response != null) {
                    // A "LIMIT" message shows a toast and returns without enabling the button
                    // again, and a null response likewise leaves it disabled.
                    if (response.message != null && response.message?.equals("LIMIT") == true) {
                        Toast.makeText(this@WheelActivity, R.string.limit_reached, Toast.LENGTH_SHORT).show()
                        return
                    }
                    val body = response.body
                    if (body != null) {
                        if (WheelConstants.IS_DEBUG) {
                            Toast.makeText(this@WheelActivity, body, Toast.LENGTH_SHORT).show()
                        }
                        // With no ad ready and ads not disabled, the spin result is dropped: the
                        // wheel does not turn and the button shows the no-ads drawable but accepts
                        // taps again.
                        if (!appodealManager.isReadyToShow() && !WheelConstants.ADS_DISABLED) {
                            spinButton.setBackgroundResource(R.drawable.no_ads)
                            Toast.makeText(this@WheelActivity, R.string.no_ads, Toast.LENGTH_SHORT).show()
                            spinButton.setEnabled(true)
                        } else {
                            // The body must be a decimal integer. The win is kept in lastWin and
                            // credited only once the video ad has been watched, in onAdWatched.
                            wheelView.spinCircle(Integer.parseInt(body), shouldRotateWheel)
                            lastWin = Integer.parseInt(body)
                        }
                    } else {
                        // A response without a body gets the same toast and re-enables the button.
                        Toast.makeText(this@WheelActivity, R.string.no_ads, Toast.LENGTH_SHORT).show()
                        spinButton.setEnabled(true)
                    }
                }
                super.onPostExecute(response)
            }
        }.execute()
    }

    override fun onSpinFinished(winPoints: Int, color: Int) {
        creditsCountWin.visibility = View.VISIBLE
        // The badge background's current drawable must be a GradientDrawable for this cast, and it
        // is tinted with the colour of the winning segment.
        val creditsReference = creditsCountWin.background.current as GradientDrawable
        creditsReference.setColor(color)
        creditsCountWin.text = winPoints.toString()
        // Handler() uses the looper of the calling thread, and the ad is shown 3 seconds after the
        // spin stops so the win stays visible first.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if (!WheelConstants.ADS_DISABLED) {
                    appodealManager.showNonSkippableVideo()
                }
            }
        }, 3 * 1000)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // A null menu throws instead of being inflated into.
        if (menu == null) {
            throw NullPointerException()
        }
        // The menu is kept in a field, and true or false is still decided by the superclass call.
        this.menu = menu
        menuInflater.inflate(R.menu.main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_go_to_pinngle -> launchPinngle()
            R.id.action_turn_off_animation -> switchAnimation(item)
            R.id.action_about -> openAboutDialog()
        }
        // Every selection still falls through to the superclass result after being handled.
        return super.onOptionsItemSelected(item)
    }

    private fun switchAnimation(item: MenuItem?) {
        // Each call toggles the flag and sets the title to offer the opposite action.
        shouldRotateWheel = !shouldRotateWheel
        if (shouldRotateWheel) {
            item?.title = getString(R.string.turn_off_animation)
        } else {
            item?.title = getString(R.string.turn_on_animation)
        }
    }

    private fun launchPinngle() {
        // The target is an explicit component in another package, started with ACTION_SEND;
        // startActivity throws if that activity is not installed, and on success this screen is
        // finished.
        val component = ComponentName("com.zalrebex.pinngle", "com.zalrebex.pinngle.screens.HomeActivity")
        val intent = Intent(Intent.ACTION_SEND)
        intent.component = component
        startActivity(intent)
        finish()
    }

    private fun openAboutDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.about_us)
        builder.setMessage(R.string.about_us_text)
        builder.create().show()
    }

    override fun onAdWatched() {
        // Both labels are updated at once, before the database insert has run.
        updateBonusesInTextView(balanceTextView)
        updateBonusesInTextView(dailyBalanceTextView)
        AnalyticsEvents.instance.logEvent("AD_WATCHED", "video_ad", lastWin)
        Thread(object : Runnable {
            override fun run() {
                // The insert runs off the main thread and stores the current time in milliseconds
                // with the amount won; setDaily reads today's total from these rows.
                db.bonusDao().insert(BonusEntity(System.currentTimeMillis(), lastWin))
            }
        }).start()
    }

    override fun onAdShown() {
        // Posting to the main looper runs the view changes on the UI thread whichever thread
        // delivers this callback, 5 seconds after the ad appears.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                creditsCountWin.visibility = View.GONE
                spinButton.setEnabled(true)
            }
        }, 5 * 1000)
    }

    override fun onAdReady() {
        // Restores the go drawable, which replaces the waiting or no-ads state set earlier, and
        // enables spinning.
        spinButton.setBackgroundResource(R.drawable.circle_go)
        spinButton.setEnabled(true)
    }
}
