package com.evvemex.liveness;

/**
 * Error codes raised as exceptions inside the SDK.
 */
public enum LivenessErrorCode implements CodeSource {
    ILLEGAL_PARAMETER(1002);

    private final int code;

    LivenessErrorCode(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
