/*
 * Routes log messages to android.util.Log under one fixed tag, at verbose, debug, info, warning
 * and error levels. Each level has a message form, a throwable form and a form taking both. The
 * two-argument form writes two entries: the message, then the throwable's message with its stack
 * trace. The sec-prefixed methods forward to the plain method of the same level only when the
 * build type is not "user". Only the single-string info call passes its text through convertText,
 * which adds a source location.
 */
package com.sec.android.app.safetyassurance.common;

import android.os.Build;

public class L {
    private static final String TAG = "SendHelpMSG";
    
    /**
     * Evaluated once at class load, so every sec-prefixed call checks the same flag for the life
     * of the process.
     */
    private static final boolean USER = "user".equals(Build.TYPE);
    
    public static void v(String msg) {
        android.util.Log.v(TAG, msg);
    }

    /**
     * A null throwable makes tr.getMessage() throw NullPointerException after the first entry has
     * already been written.
     */
    public static void v(String msg, Throwable tr) {
        android.util.Log.v(TAG, msg);
        android.util.Log.v(TAG, tr.getMessage(), tr);
    }
    
    public static void v(Throwable tr) {
        android.util.Log.v(TAG, tr.getMessage(), tr);
    }
    
    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }
    
    public static void d(String msg, Throwable tr) {
        android.util.Log.d(TAG, msg);
        android.util.Log.d(TAG, tr.getMessage(), tr);
    }
    
    public static void d(Throwable tr) {
        android.util.Log.d(TAG, tr.getMessage(), tr);
    }
    
    public static void i(String msg) {
        android.util.Log.i(TAG, convertText(msg));
    }
    
    public static void i(String msg, Throwable tr) {
        android.util.Log.i(TAG, msg);
        android.util.Log.i(TAG, tr.getMessage(), tr);
    }
    
    public static void i(Throwable tr) {
        android.util.Log.i(TAG, tr.getMessage(), tr);
    }
    
    public static void w(String msg) {
        android.util.Log.w(TAG, msg);
    }
    
    public static void w(String msg, Throwable tr) {
        android.util.Log.w(TAG, msg);
        android.util.Log.w(TAG, tr.getMessage(), tr);
    }
    
    public static void w(Throwable tr) {
        android.util.Log.w(TAG, tr.getMessage(), tr);
    }
    
    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
    
    public static void e(String msg, Throwable tr) {
        android.util.Log.e(TAG, msg);
        android.util.Log.e(TAG, tr.getMessage(), tr);
    }
    
    public static void e(Throwable tr) {
        android.util.Log.e(TAG, tr.getMessage(), tr);
    }
    
    /**
     * On a "user" build nothing is logged; otherwise this behaves exactly like v(msg).
     */
    public static void secV(String msg) {
        if (!USER) v(msg);
    }
    
    public static void secV(String msg, Throwable tr) {
        if (!USER) v(msg, tr);
    }
    
    public static void secV(Throwable tr) {
        if (!USER) v(tr);
    }
    
    public static void secD(String msg) {
        if (!USER) d(msg);
    }
    
    public static void secD(String msg, Throwable tr) {
        if (!USER) d(msg, tr);
    }
    
    public static void secD(Throwable tr) {
        if (!USER) d(tr);
    }
    
    public static void secI(String msg) {
        if (!USER) i(msg);
    }
    
    public static void secI(String msg, Throwable tr) {
        if (!USER) i(msg, tr);
    }
    
    public static void secI(Throwable tr) {
        if (!USER) i(tr);
    }
    
    public static void secW(String msg) {
        if (!USER) w(msg);
    }
    
    public static void secW(String msg, Throwable tr) {
        if (!USER) w(msg, tr);
    }
    
    public static void secW(Throwable tr) {
        if (!USER) w(tr);
    }
    
    public static void secE(String msg) {
        if (!USER) e(msg);
    }
    
    public static void secE(String msg, Throwable tr) {
        if (!USER) e(msg, tr);
    }
    
    public static void secE(Throwable tr) {
        if (!USER) e(tr);
    }
    
    // Appends the caller's file name and line number to the message
    private static String convertText(String text) {
        // Index 4 is a fixed depth from the top of the current stack, so the frame read depends on
        // how many calls sit above convertText. Changing the call chain through i(String) changes
        // which file and line are reported.
        StackTraceElement el = Thread.currentThread().getStackTrace()[4];
        String line =
                "[" + text + "] at " + "(" + "\"" + el.getFileName() + "\":" + "\"" + el.getLineNumber() + "\"" + ")";
        return line;
    }
}
