/*
 * Mutable box holding a single int value.
 */
package com.evvemex.liveness;

public class IntHolder {
    public int value;

    public IntHolder(int v) {
        this.value = v;
    }
}
