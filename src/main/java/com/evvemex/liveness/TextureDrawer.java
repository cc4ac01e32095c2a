/*
 * Compiles one program from two shaders, then fills the current viewport with a 2D texture by
 * drawing a single four-vertex strip. setup must run on a thread with a current GL context before
 * draw, and draw does nothing until it has. Every draw flips the image vertically and, on request,
 * mirrors it horizontally.
 */
package com.evvemex.liveness;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport, mirrored on request.
 */
public class TextureDrawer {
    /**
     * Maps clip position to texture coordinates: with mirror 1, pos.x -1 gives u 0 and pos.x 1
     * gives u 1, while mirror -1 swaps them; pos.y 1 gives v 0, which flips the image vertically.
     */
    private static final String VERTEX = "attribute vec2 pos; uniform float mirror; varying vec2 uv;"
            + "void main() { uv = vec2((pos.x * mirror + 1.0) / 2.0, (1.0 - pos.y) / 2.0); gl_Position = vec4(pos, 0.0, 1.0); }";
    private static final String FRAGMENT = "precision mediump float; uniform sampler2D tex; varying vec2 uv;"
            + "void main() { gl_FragColor = texture2D(tex, uv); }";
    public final Context context;
    public boolean ready;
    public int program;
    /**
     * Eight floats at four bytes each make 32 bytes: the corners in strip order, which form two
     * triangles covering the viewport.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});

    public TextureDrawer(Context context) {
        this.context = context;
    }

    public void setup() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
        ready = true;
    }

    public void draw(int texture, boolean mirror) {
        if (!ready) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Sampler unit 0 matches the GL_TEXTURE0 unit made active above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex"), 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "mirror"), mirror ? -1f : 1f);
        int position = GLES20.glGetAttribLocation(program, "pos");
        // put left the position at 8, so without this reset the attribute pointer would start
        // reading past the vertices.
        quad.position(0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
