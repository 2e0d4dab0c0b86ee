/*
 * Gson-mapped response with an Int body plus status and message strings. Fields absent from the
 * JSON keep their initial values.
 */
package com.zalrebex.pinngle.wheeloffortune.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WheelRotation {
    @SerializedName("body")
    @Expose
    var body : Int = 0

    @SerializedName("status")
    @Expose
    var status : String = ""

    @SerializedName("message")
    @Expose
    var message : String = ""
}
