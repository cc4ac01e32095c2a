package com.veltatix.utils;

/**
 * @Desc: Context工具类
 */
public class ContextUtils {
}
