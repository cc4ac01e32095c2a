/*
 * Callback that receives an integer status value.
 */
package com.evvemex.liveness;

public interface StatusListener {
    void onStatus(int status);
}
