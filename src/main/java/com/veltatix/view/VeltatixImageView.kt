/*
 * A VeltaTixVideoView that also acts as a ChildActionListener, forwarding swipe checks, image
 * clicks and selection changes to its videoView; selection triggers onSelectedInWindow() only when
 * selected while attached to a window.
 */
package com.veltatix.view

import android.content.Context
import com.veltatix.plugin.view.ChildActionListener

class VeltatixImageView(context: Context, filePath: String, bottomPadding: Float) :
    VeltaTixVideoView(context, filePath, bottomPadding), ChildActionListener {
    override fun isSwipeEnabled(): Boolean {
        return videoView?.canSwipe() ?: false
    }

    override fun onImageClick(path: String) {
        videoView.handleImageClick(path)
    }

    override fun onSelectedChanged(isSelect: Boolean) {
        "onSelected path=${filePath}, isSelect=${isSelect} ,${this.isAttachedToWindow}"
        videoView.isSelected = isSelect
        if (isSelect && isAttachedToWindow) {
            videoView.onSelectedInWindow()
        }
    }

    override fun getResType(): Int {
        return VideoView.RES_TYPE
    }
}
