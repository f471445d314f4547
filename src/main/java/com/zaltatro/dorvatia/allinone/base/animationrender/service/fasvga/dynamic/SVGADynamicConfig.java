package com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.dynamic;

/**
 * Per-play choices an SVGA animation reads while it plays (which of its alternative layers to
 * show, in order).
 */
public interface SVGADynamicConfig {
    /** The layer to show for the given slot, -1 for the animation's own. */
    int getIndex(int slot);
}
