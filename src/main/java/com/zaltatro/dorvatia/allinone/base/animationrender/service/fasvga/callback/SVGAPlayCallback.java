package com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.callback;

import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.SVGAException;

/**
 * The steps of an SVGA play: start, each repeat, the last loop begun (finishing), the end, or
 * an error.
 */
public interface SVGAPlayCallback {
    void onStart();

    void onFinishing();

    void onFinish();

    void onError(SVGAException e);

    void onRepeat();
}
