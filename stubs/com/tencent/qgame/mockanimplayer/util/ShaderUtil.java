// Stand-in for the VAP player fork's com.tencent.qgame.mockanimplayer.util.ShaderUtil (not served): compiles and links
// a GL program. GL is the host's.
package com.tencent.qgame.mockanimplayer.util;

import android.opengl.GLES20;

public class ShaderUtil {
    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
