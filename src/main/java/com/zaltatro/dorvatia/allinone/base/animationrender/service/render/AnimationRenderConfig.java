package com.zaltatro.dorvatia.allinone.base.animationrender.service.render;

/**
 * What a render plays: the parsed model of a downloaded animation (set as model, config or
 * configModel by the views) or, without one, the id the preprocessor knows it by, and the folder
 * of its files (path, resourcePath or resourceDir).
 */
public class AnimationRenderConfig {
    public String id;
    public Object model;
    public Object config;
    public Object configModel;
    public String path;
    public String resourcePath;
    public String resourceDir;

    /** The model under whichever name it was set. */
    public Object getModel() {
        return model != null ? model : config != null ? config : configModel;
    }

    /** The folder under whichever name it was set. */
    public String getPath() {
        return path != null ? path : resourcePath != null ? resourcePath : resourceDir;
    }
}
