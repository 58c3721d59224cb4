/* Stand-in for the com.common.log logging helper, which no registry serves: writes to logcat. */
package com.common.log;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void log(String message, Object... args) {
        Log.d("Logger", args.length == 0 ? message : String.format(message, args));
    }
}
