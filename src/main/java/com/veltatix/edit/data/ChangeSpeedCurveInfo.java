/*
 * A type with no fields or methods of its own.
 */
package com.veltatix.edit.data;

public class ChangeSpeedCurveInfo {
}
