/*
 * Generic wrapper of body, message and status, where isOk is true only for SUCCESS.
 */
package com.zalrebex.pinngle.wheeloffortune.model

class ServiceResult<T> {
    var body: T? = null
    var message: String? = null
    var status: ServiceResultEnum? = null

    val isOk: Boolean
        get() = status == ServiceResultEnum.SUCCESS

    /**
     * Overwrites all three fields in place and returns the same instance.
     */
    fun mockResult(status: ServiceResultEnum, body: T?, message: String): ServiceResult<T> {
        this.status = status
        this.body = body
        this.message = message
        return this
    }
}
