/*
 * Declares an empty public class with no fields or methods.
 */
package com.veltatix.utils.asset;

public class HttpFilePathUtil {
}
