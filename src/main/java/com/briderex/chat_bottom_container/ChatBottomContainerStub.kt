/*
 * Creates an ImeHeightObserver with the in-progress and final height callbacks and attaches it to
 * the given view; every call makes and attaches a new observer, and nothing here detaches one.
 */
package com.briderex.chat_bottom_container

import android.view.View
import app.ime.height.ImeHeightObserver

/**
 * CLass lắng nghe khi IME thay đổi
 */
class ChatBottomContainerStub {
    fun listenImeHeight(flutterViewContainer: View, onImeHeightChanging: (height: Float) -> Unit, onImeHeightChangeFinally: (height: Float) -> Unit) {
        val observer = ImeHeightObserver(
            onImeHeightChanging = onImeHeightChanging,
            onImeHeightChangeFinally = onImeHeightChangeFinally
        )
        observer.attach(flutterViewContainer)
    }
}
