package com.veltatix.plugin.view

interface CallToFlutterHandler {
    /**
     * Reports the trim in and out points together with the selection box's origin and width in one call.
     */
    fun onValuesChanged(trimIn: Long, trimOut: Long, spanOriginX: Float, selectBoxWidth: Float)
}
