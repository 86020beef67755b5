/*
 * Holds app-wide static settings shown by the screens, and a logger that writes verbose messages
 * only while DEBUG is true.
 */
package dd.watchdesigner;

import android.util.Log;

public class Cons {

    public static boolean DEBUG = false;
    public static String PACKAGE_NAME = "dd.watchdesigner.anchor";
    public static String TITLE = "Anchor";
    public static String DESIGNER = "by Sample Studio";
    public static int PREVIEW_COUNT = 3;

    public static void log(String log) {
        if (DEBUG) {
            Log.v("lgogg", log);
        }
    }
}
