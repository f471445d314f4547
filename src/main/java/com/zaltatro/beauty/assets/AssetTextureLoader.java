/*
 * Decodes an asset image and uploads it as level 0 of a new texture from GlUtil; the GL calls need
 * a current GL context on this thread.
 */
package com.zaltatro.beauty.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.zaltatro.common.gles.GlUtil;

import java.io.InputStream;

/**
 * Loads an image from the app's assets into a GL texture (0 when it is missing).
 */
public class AssetTextureLoader {
    public static int loadTexture(Context context, String assetPath) {
        Bitmap bitmap;
        try (InputStream in = context.getAssets().open(assetPath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return 0;
        }
        if (bitmap == null) {
            return 0;
        }
        int tex = GlUtil.createTexture(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // The pixels are in GL now, so the bitmap is freed at once.
        bitmap.recycle();
        return tex;
    }
}
