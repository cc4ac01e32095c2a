package com.veltatix.plugin.view

interface CallToFlutterHandler {
    /**
     * Reports a start offset and duration together with the left and right values in one call.
     */
    fun onValuesChanged(startOffset: Long, duration: Long, leftValue: Float, rightValue: Float)
}
