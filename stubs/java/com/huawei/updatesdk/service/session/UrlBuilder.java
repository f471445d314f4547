/* Stand-in for the Huawei app-update SDK, which no registry serves: the called members, doing their work with the platform's crypto and SharedPreferences. */
package com.huawei.updatesdk.service.session;

/** The update store's addresses. */
public enum UrlBuilder {
    storeConfig("https://store.update.example/updatesdk/config.json");

    private final String url;

    UrlBuilder(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
