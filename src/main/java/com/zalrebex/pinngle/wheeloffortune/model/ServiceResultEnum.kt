/*
 * Status values matched against their result text.
 */
package com.zalrebex.pinngle.wheeloffortune.model

enum class ServiceResultEnum(val result: String) {
    SUCCESS("OK"), FAILED("FAILED");

    companion object {


        /**
         * Matching ignores case, so "ok" gives SUCCESS, and unmatched text gives null.
         */
        fun getStatus(status: String): ServiceResultEnum? {
            for (sre in values()) {
                if (sre.result.equals(status, ignoreCase = true)) {
                    return sre
                }
            }
            return null
        }
    }

}
