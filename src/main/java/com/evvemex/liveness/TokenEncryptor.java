package com.evvemex.liveness;

import android.util.Base64;

/**
 * Builds the token sent with a delta: its fields joined by '|' and Base64 encoded.
 */
public class TokenEncryptor {
    public static String encrypt(int version, int code, String bizToken, String sessionId, int step, float score,
                                 String message, int flags, String extra) {
        String token = version + "|" + code + "|" + bizToken + "|" + sessionId + "|" + step + "|" + score + "|"
                + message + "|" + flags + "|" + extra;
        return Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
    }
}
