/*
 * Registry that adds service registration and lookup by interface to message dispatch.
 */
package com.dorvatia.love.modul.liveroom.gift.service.common;

public interface ServiceRegistry extends MessageHandler {

    void unregister(Class service);

    void register(Service service);

    <T extends Service> T getService(Class<T> serviceClass);
}
