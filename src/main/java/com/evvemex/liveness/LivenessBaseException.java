package com.evvemex.liveness;

/**
 * An SDK error carrying its code; the message is "code:NAME".
 */
public class LivenessBaseException extends RuntimeException {
    public final LivenessErrorCode errorCode;

    public LivenessBaseException(LivenessErrorCode errorCode) {
        super(errorCode.getCode() + ":" + errorCode.name());
        this.errorCode = errorCode;
    }
}
