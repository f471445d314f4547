/*
 * A presenter uses these callbacks to replace, append or remove visitor entries on a visitor
 * screen, stamp the last refresh time, and report load errors.
 */
package com.dorvatia.love.modul.lookme.callback;

import com.dorvatia.love.modul.chat.conversation.bean.VisitorBean;

import java.util.List;

public interface VisitorView {
    void setVisitors(List<VisitorBean.VisitorInfoEntity> visitors);

    void setLastRefreshTime(long timeMillis);

    void showError(boolean more, Integer errorTag, String msg);

    void removeVisitor(long id);

    void appendVisitors(List<VisitorBean.VisitorInfoEntity> visitors);
}
