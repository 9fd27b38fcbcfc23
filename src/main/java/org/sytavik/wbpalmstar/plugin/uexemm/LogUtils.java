/*
 * Static shortcuts over android.util.Log; o and oe always log under EUExEMM.TAG, so callers pass
 * no tag, and oe also logs the exception's stack trace.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import android.util.Log;

public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void o(String msg) {
        Log.i(EUExEMM.TAG, msg);
    }

    public static void oe(String msg, Exception e) {
        Log.e(EUExEMM.TAG, msg, e);
    }
}
