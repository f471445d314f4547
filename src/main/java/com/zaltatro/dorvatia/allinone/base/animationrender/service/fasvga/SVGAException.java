package com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga;

/**
 * An SVGA play failed; the scene says at which step: 1 the resource (the file is missing or is
 * no movie, so it should be fetched again), 2 playing.
 */
public class SVGAException extends Exception {
    public static final int SCENE_RESOURCE = 1;
    public static final int SCENE_PLAY = 2;

    private final int scene;

    public SVGAException(int scene, Throwable cause) {
        super(cause == null ? "svga error " + scene : cause.getMessage(), cause);
        this.scene = scene;
    }

    public int getScene() {
        return scene;
    }
}
