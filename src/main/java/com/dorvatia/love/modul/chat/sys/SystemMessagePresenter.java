/*
 * Chat presenter for the system message screen, adding nothing to BaseChatPresenter.
 */
package com.dorvatia.love.modul.chat.sys;

import com.dorvatia.love.modul.chat.presenter.BaseChatPresenter;

class SystemMessagePresenter extends BaseChatPresenter<SystemMessageView> {
    public SystemMessagePresenter(SystemMessageView view) {
        super(view);
    }
}
