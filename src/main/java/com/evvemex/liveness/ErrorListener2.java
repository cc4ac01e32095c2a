/*
 * Callback that receives a Throwable; CameraRenderer uses it for draw errors.
 */
package com.evvemex.liveness;

public interface ErrorListener2 {
    void onError(Throwable throwable);
}
