/*
 * Holds an int action code, DEL_VISITOR (0) or REFRESH_VISITOR (1), as an Entity describing a
 * visitor-list change.
 */
package com.dorvatia.love.modul.lookme.bean;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class VisitorEvent implements Entity {
    public int action;
    public static final int DEL_VISITOR = 0;
    public static final int REFRESH_VISITOR = 1;

    public VisitorEvent(int action) {
        this.action = action;
    }
}
