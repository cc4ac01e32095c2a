/*
 * Supplies one integer code through getCode.
 */
package com.evvemex.liveness;

public interface CodeSource {
    int getCode();
}
