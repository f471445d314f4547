/*
 * Holds the three configurations the IM layer starts from: logging, local options and the SDK's
 * TIMSdkConfig. init builds all three from an app context and an SDK app id. The SDK config is
 * derived from the LogConfig just created, so the SDK receives that object's default log level and
 * print flag.
 */
package com.dorvatia.love.im.config;

import android.content.Context;

import com.tencent.imsdk.TIMSdkConfig;

public class ImConfig {

    private LogConfig logConfig;

    private ImOptions options;

    private TIMSdkConfig sdkConfig;

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public void setLogConfig(LogConfig logConfig) {
        this.logConfig = logConfig;
    }

    public TIMSdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public ImOptions getConfig() {
        return options;
    }

    public void setOptions(ImOptions options) {
        this.options = options;
    }

    public void setSdkConfig(TIMSdkConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    public void init(Context context, int sdkAppId) {
        LogConfig logConfig = new LogConfig();
        // Log output and the IM root directory both live under the app's private files directory.
        logConfig.setLogDir(context.getFilesDir().getPath());
        setLogConfig(logConfig);

        TIMSdkConfig sdk = new TIMSdkConfig(sdkAppId);
        sdk.setLogLevel(logConfig.getLogLevel());
        sdk.enableLogPrint(logConfig.isEnabled());
        setSdkConfig(sdk);

        ImOptions options = createOptions();
        // For a files directory F, the IM root becomes F/im.
        options.setRootDir(context.getFilesDir().getPath() + "/im");
        setOptions(options);
    }

    private ImOptions createOptions() {
        return new ImOptions();
    }

}
