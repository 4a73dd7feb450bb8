/*
 * Logs debug messages under one fixed tag, formatting arguments with String.format.
 */
package valrodex.os.launcher;

import android.util.Log;

public class L {
    private static final String sTag = "WallPaper";

    public static void d(String format, Object... args) {
        Log.d(sTag, String.format(format, args));
    }
}
