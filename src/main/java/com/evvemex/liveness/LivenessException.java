/*
 * Exception that carries a LivenessErrorCode; getMessage defers to the base class.
 */
package com.evvemex.liveness;

public class LivenessException extends LivenessBaseException {
    public LivenessException(LivenessErrorCode code) {
        super(code);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
