/*
 * A type with no fields or methods of its own.
 */
package com.veltatix.datainfo;

public class KeyFrameInfo {
}
