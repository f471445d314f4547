/*
 * Plain holder for app and per-vendor push credentials, filled through a fluent Builder. Builder
 * writes straight into one instance made with the builder, and build() returns that same instance,
 * so setters called after build() change the config already handed out and a second build()
 * returns the same object. Keys never set stay null.
 */
package com.zaltatro.dorvatia.allinone.base.push.agent;

public class FAPushConfig {
    public String KUGOU_APP_ID;
    public String KUGOU_APP_KEY;

    public String KUGOU_API_KEY_OPPO;
    public String KUGOU_SECRET_KEY_OPPO;

    public String KUGOU_API_KEY_VIVO;
    public String KUGOU_SECRET_KEY_VIVO;

    public String KUGOU_API_KEY_HW;
    public String KUGOU_SECRET_KEY_HW;

    public String KUGOU_API_KEY_MI;
    public String KUGOU_SECRET_KEY_MI;

    public String MI_ALIAS_PUSH_KEY;
    public String MI_ALIAS_PUSH_KEY_TEST;

    /**
     * Private so instances come only from Builder.
     */
    private FAPushConfig() {
    }


    public static class Builder {
        private FAPushConfig target = new FAPushConfig();

        /**
         * Each setter fills one pair; calling it again overwrites both values.
         */
        public FAPushConfig.Builder kugou(String appId, String appKey) {
            target.KUGOU_APP_ID = appId;
            target.KUGOU_APP_KEY = appKey;
            return this;
        }

        public FAPushConfig.Builder oppo(String apiKey, String secretKey) {
            target.KUGOU_API_KEY_OPPO = apiKey;
            target.KUGOU_SECRET_KEY_OPPO = secretKey;
            return this;
        }

        public FAPushConfig.Builder vivo(String apiKey, String secretKey) {
            target.KUGOU_API_KEY_VIVO = apiKey;
            target.KUGOU_SECRET_KEY_VIVO = secretKey;
            return this;
        }

        public FAPushConfig.Builder hw(String apiKey, String secretKey) {
            target.KUGOU_API_KEY_HW = apiKey;
            target.KUGOU_SECRET_KEY_HW = secretKey;
            return this;
        }

        public FAPushConfig.Builder mi(String apiKey, String secretKey) {
            target.KUGOU_API_KEY_MI = apiKey;
            target.KUGOU_SECRET_KEY_MI = secretKey;
            return this;
        }

        /**
         * FAPushAgent uses alias mode only when both keys are non-empty.
         */
        public FAPushConfig.Builder miAliasByFx(String miAliasPushKey,String miAliasPushKeyTest){
            target.MI_ALIAS_PUSH_KEY = miAliasPushKey;
            target.MI_ALIAS_PUSH_KEY_TEST = miAliasPushKeyTest;
            return this;
        }


        public FAPushConfig build() {
            return target;
        }
    }
}
