/*
 * Declares the HTTP endpoints that Retrofit implements in HttpServices. Relative paths resolve
 * against the chosen base URL. Each Authorization header carries the complete value passed in by
 * the caller.
 */
package com.zalrebex.pinngle.wheeloffortune.network

import com.zalrebex.pinngle.wheeloffortune.model.AppBonus
import com.zalrebex.pinngle.wheeloffortune.model.ServiceResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface HttpServicesApi {

    @POST("v2/rotateWheelOfFortune")
    fun rotateWheelOfFortune(@Header("Authorization") authString: String): Call<ServiceResult<String>>

    @GET("v2/getWheelOfFortuneBonusesByUserCountry")
    fun getWheelOfFortuneBonusesByUserCountry(@Header("Authorization") authString: String): Call<ServiceResult<List<Int>>>

    /**
     * Both dates go as URL query parameters even though the request is a POST.
     */
    @POST("v2/getUserBonus2Pn")
    fun getUserBonus(@Header("Authorization") authString: String, @Query("startDate") startDate: String, @Query("endDate") endDate: String): Call<ServiceResult<AppBonus>>

}
