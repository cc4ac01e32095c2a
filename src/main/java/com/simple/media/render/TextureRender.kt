/*
 * Needs a current GLES 2 context. initialize compiles the program, looks up its two attributes and
 * creates the texture whose id getTextureId returns; that id is 0 before initialize. prepareFrame
 * then clears a viewport sized from the MovieInfo and draws the texture as a four-vertex strip.
 * setMovieInfo swaps in the info whose width and height the next prepareFrame uses.
 */
package com.simple.media.render

import android.opengl.GLES11Ext
import android.opengl.GLES20
import com.simple.media.MovieInfo
import com.tencent.qgame.mockanimplayer.util.ShaderUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Owns the external (OES) texture the decoder's SurfaceTexture fills, and draws it over the whole
 * width x height frame.
 */
class TextureRender(private var info: MovieInfo) {

    private var program = 0
    private var textureId = 0
    private var positionLocation = 0
    private var texCoordLocation = 0

    // x, y, u, v for a full-frame triangle strip.
    private val vertices: FloatBuffer = ByteBuffer.allocateDirect(16 * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            // The vertices pair (-1,-1) with (0,0), (1,-1) with (1,0), (-1,1) with (0,1) and (1,1)
            // with (1,1). The 16 floats × 4 bytes fill the 64-byte buffer. As a strip they form
            // two triangles covering all of clip space and the whole texture.
            put(floatArrayOf(-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f))
        }

    fun initialize() {
        program = ShaderUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER)
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition")
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord")

        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        textureId = textures[0]
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        // Linear filtering and edge clamping are set; external textures take only CLAMP_TO_EDGE
        // wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
    }

    fun setMovieInfo(info: MovieInfo) {
        this.info = info
    }

    fun getTextureId(): Int = textureId

    /**
     * Clears the target and draws the latched video frame over all of it.
     */
    fun prepareFrame() {
        GLES20.glViewport(0, 0, info.width, info.height)
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        vertices.position(0)
        // A stride of 16 bytes is one vertex of four floats. Positions start at float 0, and the
        // shader's vec4 aPosition gets z 0 and w 1 by default.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 16, vertices)
        GLES20.glEnableVertexAttribArray(positionLocation)
        // Texture coordinates begin two floats in, the u, v after each x, y.
        vertices.position(2)
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 16, vertices)
        GLES20.glEnableVertexAttribArray(texCoordLocation)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    companion object {
        private const val VERTEX_SHADER = """
            attribute vec4 aPosition;
            attribute vec2 aTextureCoord;
            varying vec2 vTextureCoord;
            void main() {
                gl_Position = aPosition;
                vTextureCoord = aTextureCoord;
            }"""
        /**
         * The extension directive is required for samplerExternalOES, the sampler an OES texture
         * must be read through.
         */
        private const val FRAGMENT_SHADER = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            varying vec2 vTextureCoord;
            uniform samplerExternalOES sTexture;
            void main() {
                gl_FragColor = texture2D(sTexture, vTextureCoord);
            }"""
    }
}
