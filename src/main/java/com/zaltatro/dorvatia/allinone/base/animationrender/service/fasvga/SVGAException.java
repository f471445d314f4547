package com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga;

/**
 * An SVGA play failed; the scene says at which step (1 config, 2 file, 3 parse, 4 play).
 */
public class SVGAException extends Exception {
    public static final int SCENE_CONFIG = 1;
    public static final int SCENE_FILE = 2;
    public static final int SCENE_PARSE = 3;
    public static final int SCENE_PLAY = 4;

    private final int scene;

    public SVGAException(int scene, Throwable cause) {
        super(cause == null ? "svga error " + scene : cause.getMessage(), cause);
        this.scene = scene;
    }

    public int getScene() {
        return scene;
    }
}
