/*
 * Sends the wheel-of-fortune requests through one Retrofit client, which is built once when the
 * object is first used. The base URL is picked from WheelConstants at that point, and responses
 * are parsed by a default Gson converter. Each public method checks connectivity, prefixes the
 * token with "Basic " and runs the call synchronously on the caller's thread. It returns the
 * parsed body, or null when offline, when the call throws, or when there is no body.
 */
package com.zalrebex.pinngle.wheeloffortune.network

import android.util.Log
import com.zalrebex.pinngle.wheeloffortune.WheelApplication
import com.zalrebex.pinngle.wheeloffortune.model.AppBonus
import com.zalrebex.pinngle.wheeloffortune.model.ServiceResult
import com.zalrebex.pinngle.wheeloffortune.utils.WheelConstants
import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HttpServices {

    private val httpServicesApi: HttpServicesApi

    init {
        // USE_LOCAL_TEST_SERVER is read only here, so changing it after first use does not switch
        // servers.
        val baseURL = if (WheelConstants.USE_LOCAL_TEST_SERVER) WheelConstants.PINNGLE_TEST_SERVICES_URL else WheelConstants.PINNGLE_SERVICES_URL
        val retrofit = Retrofit.Builder().baseUrl(baseURL).addConverterFactory(buildGsonConverterFactory()).build()
        // Retrofit turns the annotated interface into a live implementation that every method here
        // shares.
        httpServicesApi = retrofit.create(HttpServicesApi::class.java)
    }

    private fun buildGsonConverterFactory(): GsonConverterFactory {
        return GsonConverterFactory.create(GsonBuilder().create())
    }

    fun rotateWheelOfFortune(userTokenBase64: String): ServiceResult<String>? {
        if (!WheelApplication.instance.isNetworkConnected()) return null
        // The token must already be Base64 text, for example from Utils.toBase64, because only the
        // scheme prefix is added here.
        val call = httpServicesApi.rotateWheelOfFortune("Basic $userTokenBase64")
        Log.i("HTTP_SERVICES", "rotateWheelOfFortune")
        return try {
            // execute() blocks until the response arrives, and body() is null for non-2xx
            // responses, so server errors also give null.
            call.execute().body()
        } catch (e: Exception) {
            null
        }
    }

    fun getWheelOfFortuneBonusesByUserCountry(userTokenBase64: String): ServiceResult<List<Int>>? {
        if (!WheelApplication.instance.isNetworkConnected()) return null
        val call = httpServicesApi.getWheelOfFortuneBonusesByUserCountry("Basic $userTokenBase64")
        Log.i("HTTP_SERVICES", "getWheelOfFortuneBonusesByUserCountry")
        return try {
            call.execute().body()
        } catch (e: Exception) {
            null
        }
    }

    fun getUserBonus(userTokenBase64: String, startDate: String, endDate: String): ServiceResult<AppBonus>? {
        if (!WheelApplication.instance.isNetworkConnected()) return null
        val call = httpServicesApi.getUserBonus("Basic $userTokenBase64", startDate, endDate)
        return try {
            call.execute().body()
        } catch (e: Exception) {
            null
        }
    }
}
