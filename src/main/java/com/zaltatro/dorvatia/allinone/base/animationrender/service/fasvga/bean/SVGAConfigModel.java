package com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.bean;

import java.util.List;

/**
 * A downloaded SVGA animation as its config.txt describes it: the key of this plan, the format
 * version, the .svga file in its folder, the carrom layers and other plans; dirPath is the folder
 * it was unpacked to (set when parsed).
 */
public class SVGAConfigModel {
    public String key;
    public int version;
    public String svgaFile;
    public String dirPath;
    public List<String> carroms;
    public List<SVGAConfigModel> anotherPlans;
}
