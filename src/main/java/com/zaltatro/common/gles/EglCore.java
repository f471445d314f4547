/*
 * Sets up an EGL display, an OpenGL ES 2 context and a 1x1 pbuffer surface so GL calls can run on
 * a thread with no window. The context can share objects with another context. Calls go create,
 * then setup, then makeCurrent on the drawing thread. release tears everything down and leaves the
 * display and context fields at their no-display and no-context sentinels again. Only setup reads
 * the flags, where RECORDABLE_CONFIG adds the recordable attribute to the config request.
 */
package com.zaltatro.common.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * An EGL display, context and a small off-screen (pbuffer) surface for GL work off the UI, such
 * as the video filter's.
 */
public class EglCore {
    public static final int DEFAULT_CONFIG = 0;
    /** Also allow recording the output to a codec surface. */
    public static final int RECORDABLE_CONFIG = 1;

    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private final EGLContext shared;
    private final int flags;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private EGLConfig config;

    private EglCore(EGLContext shared, int flags) {
        // A null shared context becomes EGL_NO_CONTEXT, so eglCreateContext gets a context that
        // shares nothing.
        this.shared = shared == null ? EGL14.EGL_NO_CONTEXT : shared;
        this.flags = flags;
    }

    public static EglCore create(EGLContext shared, int flags) {
        return new EglCore(shared, flags);
    }

    /** Opens the display, picks an RGBA8888 ES2 config and makes the context and a 1x1 surface. */
    public void setup() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("no EGL display");
        }
        int[] version = new int[2];
        // The major and minor version land in version[0] and version[1]; nothing reads them
        // afterwards.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                (flags & RECORDABLE_CONFIG) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only one config is asked for; a count of zero means nothing matched and is handled like
        // a failed call.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("no EGL config");
        }
        config = configs[0];
        // Client version 2 matches the ES2 renderable bit requested in the config.
        int[] ctxAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, shared, ctxAttribs, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed");
        }
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        surface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreatePbufferSurface failed");
        }
    }

    public void makeCurrent() {
        // The same pbuffer is bound for drawing and reading. setup must have run first, or the
        // sentinels are passed and the call throws.
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(display, surface);
    }

    public EGLContext getContext() {
        return context;
    }

    public void releaseSurface() {
        if (display != EGL14.EGL_NO_DISPLAY && surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, surface);
        }
        // The field is reset even when nothing was destroyed, so a second call does nothing.
        surface = EGL14.EGL_NO_SURFACE;
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound from this thread first, so the surface and context are not
            // current when they are destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            releaseSurface();
            if (context != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
    }
}
