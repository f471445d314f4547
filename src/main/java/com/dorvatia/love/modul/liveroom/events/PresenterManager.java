/*
 * Holds presenters in insertion order and broadcasts each lifecycle call or event code to them in
 * that order. Null presenters are skipped, but duplicates are kept and receive every call twice.
 * destroyAll leaves the list intact, so later broadcasts still reach destroyed presenters.
 */
package com.dorvatia.love.modul.liveroom.events;

import java.util.ArrayList;
import java.util.List;

public class PresenterManager {

    protected List<BasePresenter> presenters = new ArrayList<>();

    public void addPresenter(BasePresenter presenter) {
        if (presenter != null) {
            presenters.add(presenter);
        }
    }

    public void pauseAll() {
        for (BasePresenter presenter : presenters) {
            presenter.pause();
        }
    }

    public void resumeAll() {
        for (BasePresenter presenter : presenters) {
            presenter.resume();
        }
    }

    public void showAll() {
        for (BasePresenter presenter : presenters) {
            presenter.onShow();
        }
    }

    public void hideAll() {
        for (BasePresenter presenter : presenters) {
            presenter.onHide();
        }
    }

    public void destroyAll() {
        for (BasePresenter presenter : presenters) {
            presenter.onDestroy();
        }
    }

    public void dispatchEvent(int eventCode) {
        for (BasePresenter presenter : presenters) {
            presenter.handleEvent(eventCode);
        }
    }
}
