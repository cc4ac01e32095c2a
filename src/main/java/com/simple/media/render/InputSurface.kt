/*
 * Sets up EGL in the constructor: it initialises the default display, picks one config, makes a
 * GLES 2 context and wraps the given Surface in a window surface. Callers run makeCurrent before
 * drawing and setPresentationTime before swapBuffers to stamp the frame. They call release at the
 * end, which tears down EGL and releases the Surface.
 */
package com.simple.media.render

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.view.Surface

/**
 * An EGL context and window surface on the encoder's input surface; frames drawn while it is
 * current go to the encoder on swapBuffers.
 */
class InputSurface(private var surface: Surface?) {

    private var eglDisplay: EGLDisplay? = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext? = EGL14.EGL_NO_CONTEXT
    private var eglSurface: EGLSurface? = EGL14.EGL_NO_SURFACE

    init {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        // EGL writes its major version into version[0] and its minor version into version[1].
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1)
        // RGBA8888, GLES2 and recordable, as the encoder's surface needs.
        val attribs = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1,
            EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        // Asks for at most one matching config; configs[0] is used for both the context and the
        // window surface, so the two agree.
        EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, numConfigs, 0)
        eglContext = EGL14.eglCreateContext(
            eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        eglSurface = EGL14.eglCreateWindowSurface(
            eglDisplay, configs[0], surface, intArrayOf(EGL14.EGL_NONE), 0
        )
    }

    fun makeCurrent() {
        // Binds the same surface for drawing and reading, so GL calls on this thread then target
        // the encoder's surface.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
    }

    fun swapBuffers(): Boolean = EGL14.eglSwapBuffers(eglDisplay, eglSurface)

    /**
     * timeUs is the frame's time in microseconds; EGL takes nanoseconds.
     */
    fun setPresentationTime(timeUs: Long) {
        // For example, 33,333 µs becomes 33,333,000 ns.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timeUs * 1000)
    }

    fun release() {
        // The guard makes a second release skip the EGL calls, because the fields are reset to the
        // NO_ values below.
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroySurface(eglDisplay, eglSurface)
            EGL14.eglDestroyContext(eglDisplay, eglContext)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(eglDisplay)
        }
        surface?.release()
        eglDisplay = EGL14.EGL_NO_DISPLAY
        eglContext = EGL14.EGL_NO_CONTEXT
        eglSurface = EGL14.EGL_NO_SURFACE
        surface = null
    }

    companion object {
        private const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
