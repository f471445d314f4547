package com.dorvatia.love.im;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Test device: the microphone behind MediaRecorder. Robolectric's recorder writes nothing; this
 * one writes what the microphone "hears" (the bytes of {@link #SOUND}) into the output file when
 * recording starts, as a device's recorder does.
 */
@Implements(MediaRecorder.class)
public class DeviceMicrophone extends ShadowMediaRecorder {

    public static final byte[] SOUND = "a voice recorded on the test device".getBytes();

    /** The file of the recording that started last, null before any. */
    public static volatile String recording;

    @Implementation
    @Override
    protected void start() {
        super.start();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(SOUND);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        recording = getOutputPath();
    }
}
