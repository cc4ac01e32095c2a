package com.evvemex.lv5.sdk.safe;

/**
 * Stand-in for the bean the closed native library builds in NativeSafeDataUtil.decodeNative; the
 * native library (and so its layout) cannot be had, and nothing reads its fields.
 */
public class SafeConfigBean {
}
