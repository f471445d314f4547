/*
 * Entity event carrying a URL string that is set in the constructor and can be replaced through
 * setUrl; neither checks for null.
 */
package com.dorvatia.love.modul.user.event;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class RefreshBrowserEvent implements Entity {
    private String Url;

    public RefreshBrowserEvent(String url) {
        Url = url;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
