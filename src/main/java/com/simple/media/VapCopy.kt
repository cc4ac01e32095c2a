/*
 * Holds a GL shader program built from vertexSource and fragmentSource, plus the locations of its
 * u_TextureA uniform and two vertex attributes; both sources must be set before initProgram() is
 * called.
 */
package com.simple.media

import android.opengl.GLES20
import com.tencent.qgame.mockanimplayer.util.ShaderUtil

class VapCopy {
    var vertexSource: String? = null
    var fragmentSource: String? = null
    var programId = 0
    var textureALocation = 0
    var positionLocation = 0
    var texCoordLocation = 0
    fun initProgram() {
        programId = ShaderUtil.createProgram(vertexSource, fragmentSource)
        textureALocation = GLES20.glGetUniformLocation(programId, "u_TextureA")
        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position")
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates")
    }
}
