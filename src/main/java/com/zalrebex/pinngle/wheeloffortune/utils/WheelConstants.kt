/*
 * Holds server addresses and feature flags, and its URLs are assembled once when the object is
 * initialized.
 */
package com.zalrebex.pinngle.wheeloffortune.utils

object WheelConstants {

    val IS_DEBUG = false

    /**
     * HttpServices reads this only when it first initializes.
     */
    var USE_LOCAL_TEST_SERVER = false

    const val HTTPS = "https://"
    const val HTTP = "http://"
    const val SERVICE_DOMAIN_PRODUCTION = "wheel-services.example"
    const val SERVICE_IP_PRODUCTION = "203.0.113.10"
    const val SERVICE_DOMAIN_ODESSA_LOCAL = "203.0.113.20"
    const val SERVICE_DOMAIN_ODESSA_LOCAL_PORT = ":8080"

    var HTTP_HTTPS = HTTPS

    /**
     * Concatenated at initialization, so later changes to HTTP_HTTPS do not update it.
     */
    var PINNGLE_SERVICES_URL = HTTP_HTTPS + SERVICE_DOMAIN_PRODUCTION + "/pinngleServices/"

    /**
     * The test server uses plain HTTP with an explicit port.
     */
    val PINNGLE_TEST_SERVICES_URL = HTTP + SERVICE_DOMAIN_ODESSA_LOCAL + SERVICE_DOMAIN_ODESSA_LOCAL_PORT + "/pinngleServices/"


    val PINNGLE_SERVICES_IP_URL = HTTP + SERVICE_IP_PRODUCTION + "/pinngleServices/"


    val PINNGLE_SERVICES_URL_LOCAL = HTTP + SERVICE_DOMAIN_ODESSA_LOCAL + SERVICE_DOMAIN_ODESSA_LOCAL_PORT + "/pinngleServices/"

    var ADS_DISABLED = false
}
