/*
 * Base for services that join a ServiceRegistry when built, find peer services through it, and on
 * destroy flag themselves inactive and unregister by runtime class.
 */
package com.dorvatia.love.modul.liveroom.gift.service.common;

import android.os.Message;
import android.support.annotation.Nullable;

/**
 * Service基类。推荐所有的Service服从于该基类进行规范定义并实现其方法。
 */
public class BaseService implements Service {
    private boolean active = true;

    private ServiceRegistry manager;

    public BaseService(ServiceRegistry manager) {
        this.manager = manager;
        // Runs before any subclass constructor body, so the service is already registered before
        // its own fields are set.
        manager.register(this);
    }

    @Nullable
    protected <T extends Service> T getService(Class<T> service) {
        return manager != null ? manager.getService(service) : null;
    }

    @Override
    public void destroy() {
        active = false;
        manager.unregister(getClass());
    }

    protected boolean isDestroyed(){
        return !active;
    }

    @Override
    public void onMessage(Message message) {

    }

}
