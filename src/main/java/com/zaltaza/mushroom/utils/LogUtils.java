/*
 * Wraps android.util.Log with fixed-length tag creation. The log methods pass their arguments
 * straight through.
 */
package com.zaltaza.mushroom.utils;

import android.util.Log;

/**
 * Log helpers over android.util.Log with tags that fit its 23 character limit.
 */
public class LogUtils {
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(Class<?> cls) {
        String tag = cls.getSimpleName();
        // For example, a 30-character class name keeps only its first 23 characters. Shorter names
        // are used whole.
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void LOGD(final String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGW(final String tag, String message) {
        Log.w(tag, message);
    }

    public static void LOGW(final String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }

    public static void LOGE(final String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
