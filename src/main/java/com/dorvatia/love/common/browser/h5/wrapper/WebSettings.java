/*
 * Gives one settings API over either the X5 SDK settings or android.webkit.WebSettings, whichever
 * FAWebView hands to the package-private constructors. At most one backing object is set, and
 * useX5 records which one. Each setter checks that flag, forwards to the chosen object if it is
 * non-null and otherwise does nothing. The nested enums repeat engine option names, and of these
 * only LayoutAlgorithm is converted in this class, by name.
 */
package com.dorvatia.love.common.browser.h5.wrapper;

import android.annotation.TargetApi;

/**
 * 包装的 WebSettings: TBS or Android SysWebview
 */
public class WebSettings {

    /**
     * At most one of x5Settings and sysSettings is non-null, and which one is fixed by the
     * constructor used.
     */
    private com.tencent.smtt.sdk.WebSettings x5Settings;
    private android.webkit.WebSettings sysSettings;
    private boolean useX5; // 是否使用腾讯 X5

    @SuppressWarnings("unused")
    public enum PluginState {
        ON, ON_DEMAND, OFF
    }

    @SuppressWarnings("unused")
    public enum LayoutAlgorithm {
        NORMAL, SINGLE_COLUMN, NARROW_COLUMNS
    }

    @SuppressWarnings("unused")
    public enum TextSize {
        SMALLEST(50), SMALLER(75), NORMAL(100), LARGER(125), LARGEST(150);
        int value;

        TextSize(int value) {
            this.value = value;
        }
    }

    @SuppressWarnings("unused")
    public enum ZoomDensity {
        FAR(150), MEDIUM(100), CLOSE(75);
        int value;

        ZoomDensity(int value) {
            this.value = value;
        }
    }

    @SuppressWarnings("unused")
    public enum RenderPriority {
        NORMAL, HIGH, LOW
    }

    /**
     * Used by FAWebView when it has no engine. With both targets null, every setter is a no-op and
     * getUserAgentString returns "".
     */
    WebSettings() {
        x5Settings = null;
        sysSettings = null;
        useX5 = false;
    }

    /**
     * Here useX5 is decided by which constructor runs, not by the static FAWebView flag.
     */
    WebSettings(com.tencent.smtt.sdk.WebSettings settings) {
        x5Settings = settings;
        sysSettings = null;
        useX5 = true;
    }

    WebSettings(android.webkit.WebSettings settings) {
        x5Settings = null;
        sysSettings = settings;
        useX5 = false;
    }

    public void setSupportZoom(boolean enabled) {
        if (useX5) {
            if (x5Settings != null) x5Settings.setSupportZoom(enabled);
            return;
        }
        if (sysSettings != null) sysSettings.setSupportZoom(enabled);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        if (useX5) {
            if (x5Settings != null) x5Settings.setBuiltInZoomControls(enabled);
            return;
        }
        if (sysSettings != null) sysSettings.setBuiltInZoomControls(enabled);
    }

    public void setAllowContentAccess(boolean allow) {
        if (useX5) {
            if (x5Settings != null) x5Settings.setAllowContentAccess(allow);
            return;
        }
        if (sysSettings != null) sysSettings.setAllowContentAccess(allow);
    }

    @TargetApi(21)
    public void setMixedContentMode(int mode) {
        if (useX5) {
            if (x5Settings != null) x5Settings.setMixedContentMode(mode);
            return;
        }
        if (sysSettings != null) sysSettings.setMixedContentMode(mode);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        if (useX5) {
            if (x5Settings != null) x5Settings.setLoadWithOverviewMode(overview);
            return;
        }
        if (sysSettings != null) sysSettings.setLoadWithOverviewMode(overview);
    }

    /**
     * Returns "" when the chosen backing object is null; the X5 branch falls through to that same
     * return.
     */
    public String getUserAgentString() {
        if (useX5) {
            if (x5Settings != null) return x5Settings.getUserAgentString();
        } else if (sysSettings != null) return sysSettings.getUserAgentString();
        return "";
    }

    public void setUserAgentString(String userAgent) {
        if (useX5) {
            if (x5Settings != null) x5Settings.setUserAgentString(userAgent);
            return;
        }
        if (sysSettings != null) sysSettings.setUserAgentString(userAgent);
    }

    public void setUseWideViewPort(boolean use) {
        if (useX5) {
            if (x5Settings != null) x5Settings.setUseWideViewPort(use);
            return;
        }
        if (sysSettings != null) sysSettings.setUseWideViewPort(use);
    }

    /**
     * Converts by constant name, so NORMAL, SINGLE_COLUMN and NARROW_COLUMNS must exist in the
     * target engine's enum, or valueOf throws IllegalArgumentException. A null algorithm throws
     * NullPointerException at name().
     */
    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        if (useX5) {
            if (x5Settings != null) x5Settings.setLayoutAlgorithm(
                    com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
            return;
        }
        if (sysSettings != null) sysSettings.setLayoutAlgorithm(
                android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }

    /**
     * Any Throwable from either engine is printed and swallowed, so the caller is never told the
     * call failed.
     */
    @Deprecated
    public void setJavaScriptEnabled(boolean enabled) {
        try {
            if (useX5) {
                if (x5Settings != null) x5Settings.setJavaScriptEnabled(enabled);
                return;
            }
            if (sysSettings != null) sysSettings.setJavaScriptEnabled(enabled);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setAppCacheEnabled(boolean enabled) {
        if (useX5) {
            if (x5Settings != null) x5Settings.setAppCacheEnabled(enabled);
            return;
        }
        if (sysSettings != null) sysSettings.setAppCacheEnabled(enabled);
    }

    public void setDatabaseEnabled(boolean enabled) {
        if (useX5) {
            if (x5Settings != null) x5Settings.setDatabaseEnabled(enabled);
            return;
        }
        if (sysSettings != null) sysSettings.setDatabaseEnabled(enabled);
    }

    public void setDomStorageEnabled(boolean enabled) {
        if (useX5) {
            if (x5Settings != null) x5Settings.setDomStorageEnabled(enabled);
            return;
        }
        if (sysSettings != null) sysSettings.setDomStorageEnabled(enabled);

    }

    /**
     * synchronized locks only this wrapper. Since FAWebView.getSettings returns a new wrapper on
     * each call, two wrappers around the same engine do not block each other.
     */
    public synchronized void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        if (useX5) {
            if (x5Settings != null) x5Settings.setJavaScriptCanOpenWindowsAutomatically(flag);
            return;
        }
        if (sysSettings != null) sysSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

}
