/*
 * Adds inputs for dynamic content to the render contract: text and bitmap maps keyed by string,
 * and an SVGA dynamic config.
 */
package com.zaltatro.dorvatia.allinone.base.animationrender.service.render;

import android.graphics.Bitmap;

import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.dynamic.SVGADynamicConfig;

import java.util.Map;

public interface DynamicAnimationRender extends AnimationRender {
    void setTextMap(Map<String, String> textMap);

    void setImageMap(Map<String, Bitmap> imageMap);

    void setDynamicConfig(SVGADynamicConfig dynamicConfig);
}
