/*
 * Declares an empty class with no members or behavior.
 */
package com.zalrebex.pinngle.wheeloffortune.network

class HTTPResponseManager
