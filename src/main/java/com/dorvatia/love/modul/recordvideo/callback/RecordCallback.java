/*
 * Callbacks for state codes, progress, a snapshot bitmap with video path, and x/y orientation
 * checks.
 */
package com.dorvatia.love.modul.recordvideo.callback;

import android.graphics.Bitmap;

public interface RecordCallback {
   void onStateChanged(int msg);
   void onProgress(int progress);
   void onSnapshot(Bitmap picturePath, String videoPath);
   boolean isOrientationValid(float x, float y);
}
