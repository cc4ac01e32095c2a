package com.evvemex.lv5.sdk.result;

/**
 * Result type that declares no fields or methods.
 */
public class SybeRoLivenessFileResult {
}
