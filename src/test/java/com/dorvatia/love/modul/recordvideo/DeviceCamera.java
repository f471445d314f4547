package com.dorvatia.love.modul.recordvideo;

import android.hardware.Camera;

import org.robolectric.shadows.ShadowCamera;

/**
 * Test device: its front camera. The host has no camera until one is added; this adds camera 0,
 * facing front, which Robolectric's Camera opens and previews (the recording goes through
 * MediaRecorder, see DeviceMicrophone).
 */
public final class DeviceCamera {

    private DeviceCamera() {
    }

    /** Adds the device's front camera. */
    public static void addFront() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }
}
