package com.zaltatro.dorvatia.allinone.base.animationrender.service.preprocessor;

/**
 * How an SVGA animation is prepared for this device.
 */
public class SvgaPreprocessParams {
    public int deviceLevel;
    public int renderMode;
    public int quality;
}
