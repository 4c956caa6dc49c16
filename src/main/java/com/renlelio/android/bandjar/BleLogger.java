package com.renlelio.android.bandjar;

import android.util.Log;

/**
 * Builds log tags of the form "Class.method()" from the current thread's stack.
 */
public class BleLogger {
    private static int CLIENT_CODE_STACK_INDEX;

    public static void d(Object obj, String message) {
        Log.d(getMessageLocation(obj), message);
    }

    public static void i(Object obj, String message) {
        Log.i(getMessageLocation(obj), message);
    }

    public static void w(Object obj, String message) {
        // Warnings go through Log.e, so they appear at error level.
        Log.e(getMessageLocation(obj), message);
    }

    public static void e(Object obj, String message) {
        Log.e(getMessageLocation(obj), message);
    }

    /**
     * The method name comes from the first frame of obj's class. If no frame matches, the index
     * runs past the end and only the simple class name is used. A null obj gives "Null".
     */
    private static String getMessageLocation(Object obj) {
        if (obj != null) {
            try {
                int index = 0;
                for (StackTraceElement stack : Thread.currentThread().getStackTrace()) {
                    if (stack.getClassName().equals(obj.getClass().getName())) {
                        break;
                    }
                    index++;
                }
                String methodName = Thread.currentThread().getStackTrace()[index].getMethodName();
                return obj.getClass().getSimpleName() + "." + methodName + "()";
            } catch (Exception e) {
                return obj.getClass().getSimpleName();
            }
        }
        return "Null";
    }

    private static String getCurrentMethodName() {
        return Thread.currentThread().getStackTrace()[CLIENT_CODE_STACK_INDEX].getMethodName();
    }
}
