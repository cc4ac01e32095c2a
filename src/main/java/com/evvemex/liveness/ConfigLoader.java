package com.evvemex.liveness;

import android.content.Context;

import java.util.HashMap;

/**
 * Loads the extra info sent with the config request: the given values plus the SDK's settings.
 */
public class ConfigLoader {
    public static HashMap<String, Object> load(Context context, HashMap<String, Object> base) {
        HashMap<String, Object> info = base == null ? new HashMap<>() : new HashMap<>(base);
        info.putAll(context.getSharedPreferences(Preconditions.SETTINGS, Context.MODE_PRIVATE).getAll());
        return info;
    }
}
