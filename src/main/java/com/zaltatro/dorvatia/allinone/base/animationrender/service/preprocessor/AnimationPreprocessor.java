package com.zaltatro.dorvatia.allinone.base.animationrender.service.preprocessor;

import java.util.HashMap;
import java.util.Map;

/**
 * Parsed animation models kept by id, so a render can be asked to play an id alone.
 */
public class AnimationPreprocessor {
    private static final AnimationPreprocessor INSTANCE = new AnimationPreprocessor();
    private final Map<String, Object> configs = new HashMap<>();

    public static AnimationPreprocessor getInstance() {
        return INSTANCE;
    }

    public synchronized void putConfig(String id, Object model) {
        if (id != null && model != null) {
            configs.put(id, model);
        }
    }

    public synchronized <T> T getConfig(String id, Class<T> type) {
        Object o = id == null ? null : configs.get(id);
        return type.isInstance(o) ? type.cast(o) : null;
    }
}
