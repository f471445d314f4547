package com.zaltatro.dorvatia.allinone.base.animationrender.service.render;

/**
 * A render failed: the code says where (the player's scene or error), the cause why.
 */
public class AnimationRenderException extends Exception {
    private final int code;

    public AnimationRenderException(int code, Throwable cause) {
        super(cause == null ? "render error " + code : cause.getMessage(), cause);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
