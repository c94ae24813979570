// Stand-in for the Zendesk support SDK's logger.
package com.zendesk.logger;

import android.util.Log;

/**
 * Logs the support calls to logcat while loggable.
 */
public class Logger {

    private static boolean loggable;

    public static void setLoggable(boolean loggable) {
        Logger.loggable = loggable;
    }

    public static void d(String message) {
        if (loggable) {
            Log.d("Zendesk", message);
        }
    }
}
