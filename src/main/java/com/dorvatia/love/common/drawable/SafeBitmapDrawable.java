/*
 * A BitmapDrawable that draws nothing when its bitmap is missing or recycled, and logs instead of
 * throwing if drawing still fails, so a released bitmap does not crash the draw pass.
 */
package com.dorvatia.love.common.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

public class SafeBitmapDrawable extends BitmapDrawable{
    public SafeBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        if(isBitmapValid()){
            try{
                super.draw(canvas);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    public boolean isBitmapValid(){
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
