package com.prireren.flutter_foreground_task.models

/**
 * @param resType Resource type
 * @param resPrefix Resource prefix
 * @param name Resource name
 * @param backgroundColorRgb Background color (rgb)
 */
data class NotificationIconData(
    val resType: String,
    val resPrefix: String,
    val name: String,
    val backgroundColorRgb: String?,
)
