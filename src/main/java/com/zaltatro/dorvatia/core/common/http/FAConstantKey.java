package com.zaltatro.dorvatia.core.common.http;

/**
 * Config keys of the network layer with their default values.
 */
public class FAConstantKey extends FxConfigKey {
    /** Request timeout in ms; connect and read each get half. */
    public static final FAConstantKey fx_http_timeout = new FAConstantKey("fx_http_timeout", 20000);
    /** Percent of processes sampled for Cronet (not used here: 0). */
    public static final FAConstantKey fx_http_cronet_sample = new FAConstantKey("fx_http_cronet_sample", 0);

    private final Object defaultValue;

    public FAConstantKey(String key, Object defaultValue) {
        super(key);
        this.defaultValue = defaultValue;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
