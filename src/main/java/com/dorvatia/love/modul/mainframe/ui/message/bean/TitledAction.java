/*
 * Pairs a display title with a callback to run for it; both are set through setters and stay null
 * until set.
 */
package com.dorvatia.love.modul.mainframe.ui.message.bean;

public class TitledAction {
    private String title;
    private ActionListener action;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ActionListener getAction() {
        return action;
    }

    public void setAction(ActionListener action) {
        this.action = action;
    }

    public interface ActionListener {
        void onAction();
    }
}
