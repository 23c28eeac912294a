/*
 * Writes debug-level log lines through android.util.Log only while
 * ProfileConstants.isDebugEnabled() returns true; log() uses a fixed tag, debug() the caller's.
 */
package work.anzy.anan;

import android.util.Log;

public class AppLog {
    private static final String logTag = "z1";

    public static void log(String logString) {
        if (ProfileConstants.isDebugEnabled()) {
            Log.d(logTag, logString);
        }
    }

    public static void debug(String logTag, String logString) {
        if (ProfileConstants.isDebugEnabled()) {
            Log.d(logTag, logString);
        }
    }
}
