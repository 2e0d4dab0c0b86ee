/*
 * The user id is only stored here.
 */
package com.appodeal.ads;

/**
 * Stand-in for the Appodeal ad SDK, which no registry here serves (see Appodeal).
 */
public class UserSettings {
    private String userId;

    public UserSettings setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
