package com.zaltatro.common.utils;

import android.opengl.GLES20;

import com.zaltatro.common.gles.GlUtil;

/**
 * Frame textures for rendering into.
 */
public class GlFrameUtil {
    /** An RGBA texture of the size, its id in tex[0]. */
    public static void createFrameTexture(int width, int height, int[] tex) {
        tex[0] = GlUtil.createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    }
}
