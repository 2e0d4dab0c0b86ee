/*
 * The Appodeal here fills both methods from checkPermission and never prompts the user.
 */
package com.appodeal.ads.utils;

/**
 * Stand-in for the Appodeal ad SDK, which no registry here serves (see com.appodeal.ads.Appodeal).
 */
public class PermissionsHelper {
    public interface AppodealPermissionCallbacks {
        void writeExternalStorageResponse(int result);

        void accessCoarseLocationResponse(int result);
    }
}
