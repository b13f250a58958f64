package com.ss.android.medialib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Builds GL ES 2 programs and textures for the brush renderer.
 */
public class GLProgramBuilder {

    /** Loads a drawable resource into a new 2D texture; mipmaps when asked. Returns the texture id. */
    public static int genTexture(Context ctx, int resId, boolean mipmap) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        // If the resource fails to decode, the texture gets no image, but its id is still
        // returned.
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        // A mipmap min filter samples levels that glGenerateMipmap builds below, after the upload.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                mipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        if (bitmap != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // The bitmap is recycled after texImage2D has copied it into GL.
            bitmap.recycle();
            if (mipmap) {
                // Must follow the level-0 upload, since the other levels are built from it.
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            }
        }
        // Unbinds so later texture calls don't alter this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return ids[0];
    }

    /** Compiles and links a program from vertex and fragment shader sources. */
    public static int buildProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        // Uniform and attribute locations can be read only after this link.
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
