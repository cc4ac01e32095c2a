/*
 * Pairs each numeric code with the message string passed to callbacks; init and DetectSession hand
 * both straight to the listeners. Codes are not unique: INIT_SUCCESS and LIVENESS_SUCCESS share
 * 1000, so a listener can tell them apart only by the message.
 */
package com.evvemex.liveness;

/**
 * Result and error codes of the SDK with their messages; 1000 is success.
 */
public enum Constants {
    INIT_SUCCESS(1000, "INIT_SUCCESS"),
    LIVENESS_SUCCESS(1000, "LIVENESS_SUCCESS"),
    AUTH_FAILED(1003, "AUTH_FAILED"),
    NETWORK_ERROR(1004, "NETWORK_ERROR"),
    LIVENESS_FAILURE(1005, "LIVENESS_FAILURE"),
    STOP_DEFAULT(1011, "USER_CANCEL"),
    STOP_BACKGROUND(1012, "GO_TO_BACKGROUND"),
    STOP_NO_AUDIO(1013, "NO_AUDIO_RECORD_PERMISSION"),
    STOP_SCREEN_AUTH_FAIL(1014, "SCREEN_RECORD_AUTHORIZATION_FAIL"),
    STOP_NO_SCREEN_RECORD(1015, "NOT_SUPPORT_SCREEN_RECORD"),
    STOP_DEVICE_NOT_SUPPORT(1016, "DEVICE_NOT_SUPPORT"),
    STOP_HALF_EXPAND(1017, "HALF_EXPAND"),
    STOP_INVALID(1018, "INVALID_PREVIEW");

    public final int code;
    public final String message;

    Constants(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
