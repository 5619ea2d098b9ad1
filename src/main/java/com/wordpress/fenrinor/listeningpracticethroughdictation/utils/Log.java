/*
 * Gates Android logging behind the app's debuggable flag: setDebugale reads the flag once from an
 * Activity into a static field, and every logging method checks that field before forwarding to
 * android.util.Log, turning a null message into an empty string.
 */
package com.wordpress.fenrinor.listeningpracticethroughdictation.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

public class Log {
    private static final String TAG = "Log";
    /**
     * Stays false, which silences all output, until setDebugale runs.
     */
    private static boolean isDebuggable = false;

    /**
     * This method set the debugable property
     */
    public static void setDebugale(Activity activity) {
        try {
            isDebuggable = ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            // This call and the one in the catch use android.util.Log directly, so they print even
            // when the flag is off.
            android.util.Log.e(TAG, "set isDebuggable: " + isDebuggable);
        } catch (Exception e) {
            android.util.Log.e(TAG, "can't set isDebuggable");
        }
    }

    public static void e(String TAG, Object msg) {
        if (isDebuggable) {
            android.util.Log.e(TAG, msg == null ? "" : msg.toString());
        }
    }

    public static void e(String TAG, Object msg, Throwable tr) {
        if (isDebuggable) {
            android.util.Log.e(TAG, msg == null ? "" : msg.toString(), tr);
        }
    }

    public static void i(String TAG, Object msg) {
        if (isDebuggable) {
            android.util.Log.i(TAG, msg == null ? "" : msg.toString());
        }
    }

    public static void d(String TAG, Object msg) {
        if (isDebuggable) {
            android.util.Log.d(TAG, msg == null ? "" : msg.toString());
        }
    }

    public static void v(String TAG, Object msg) {
        if (isDebuggable) {
            android.util.Log.v(TAG, msg == null ? "" : msg.toString());
        }
    }

    public static void w(String TAG, Object msg) {
        if (isDebuggable) {
            android.util.Log.w(TAG, msg == null ? "" : msg.toString());
        }
    }

    /**
     * This method trace a certain call
     */
    public static void trace(Object msg) {
        if (isDebuggable) {
            String className = Thread.currentThread().getStackTrace()[3]
                    .getClassName();
            // lastIndexOf gives -1 for a name without dots, so substring(0) keeps the whole name.
            className = className.substring(className.lastIndexOf(".") + 1);
            String methodName = Thread.currentThread().getStackTrace()[3]
                    .getMethodName();
            int lineNumber = Thread.currentThread().getStackTrace()[3]
                    .getLineNumber();
            String message = "#" + lineNumber + " " + className + "." + methodName
                    + "() : ";
            message += (msg == null ? "" : msg.toString());
            android.util.Log.e(className, message);
        }
    }
}
