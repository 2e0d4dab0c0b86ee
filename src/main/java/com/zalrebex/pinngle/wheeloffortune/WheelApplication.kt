/*
 * Holds the process-wide application object, reachable through instance once onCreate has run, and
 * hands out a cached connectivity service and a single Room database. getDatabase reuses whatever
 * setDatabase stored, so a database set before the first getDatabase call is the one every later
 * caller receives.
 */
package com.zalrebex.pinngle.wheeloffortune

import android.app.Application
import android.arch.persistence.room.Room
import android.content.Context
import android.net.ConnectivityManager
import com.zalrebex.pinngle.wheeloffortune.database.AppDatabase
import com.zalrebex.pinngle.wheeloffortune.utils.AnalyticsEvents

class WheelApplication : Application() {

    private var sConnectivityManager: ConnectivityManager? = null
    private var db: AppDatabase? = null

    companion object {
        /**
         * Assigned only in onCreate, so reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: WheelApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AnalyticsEvents.instance.init(this)
    }

    fun setDatabase(appDatabase: AppDatabase) {
        this.db = appDatabase
    }

    /**
     * Returns false both when there is no active network and when one exists but is not connected.
     */
    fun isNetworkConnected(): Boolean {
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    private val connectivityManager: ConnectivityManager
        get() {
            sConnectivityManager = if (sConnectivityManager == null) {
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            } else {
                sConnectivityManager
            }
            return sConnectivityManager as ConnectivityManager
        }

    // Creates the Room database lazily if none was set
    fun getDatabase(): AppDatabase {
        if (db == null) {
            db = Room.databaseBuilder(applicationContext,
                    AppDatabase::class.java, "wheel.db").build()
        }
        return db!!
    }
}
