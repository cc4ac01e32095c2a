package com.evvemex.liveness;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Argument checks, and the SDK's settings store (shared preferences "liveness_settings").
 */
public class Preconditions {
    public static final String SETTINGS = "liveness_settings";

    public static Object notNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
        return value;
    }

    public static int notNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " may not be negative");
        }
        return value;
    }

    /**
     * Booleans are stored as booleans, anything else as its string form.
     */
    public static void putSetting(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * The path must name an existing file.
     */
    public static void validate(String path) {
        if (path == null || !new File(path).isFile()) {
            throw new IllegalArgumentException("No file at " + path);
        }
    }
}
