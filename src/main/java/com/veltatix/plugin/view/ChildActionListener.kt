/*
 * Callbacks a pager child implements for image clicks, swipe permission and selection.
 */
package com.veltatix.plugin.view

interface ChildActionListener {
    fun onImageClick(file: String)
    fun isSwipeEnabled():Boolean
    /**
     * 选择状态变化时触发
     * @param isSelected 是否被选中
     */
    fun onSelectedChanged(isSelected: Boolean)
}
