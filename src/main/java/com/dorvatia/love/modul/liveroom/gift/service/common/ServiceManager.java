/*
 * Holds services keyed by the Service sub-interface each one directly implements, and delivers
 * messages to all of them on the main thread. register and unregister resolve that interface
 * through a static cache shared by every instance, while getService expects the interface itself
 * as its key. sendMessage hands the message to a main-looper Handler, whose handleMessage calls
 * onMessage on each registered service.
 */
package com.dorvatia.love.modul.liveroom.gift.service.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息管道。管理礼物相关的service，并将消息分发给它们。
 */
public class ServiceManager implements ServiceRegistry {
    /**
     * 服务与服务接口的联系
     */
    private static final Map<Class, Class<Service>> serviceInterfaces = new HashMap<>();
    //状态量
    private boolean enabled = true;

    //全部服务
    private Map<Class, Service> services = new ConcurrentHashMap<>();

    //主线程Handler
    private Handler mainHandler = new MainHandler(Looper.getMainLooper());

    @Override
    public void register(Service service) {
        // Keying is by interface, so registering a second implementation of the same interface
        // replaces the first. A class with no direct Service sub-interface yields a null key,
        // which ConcurrentHashMap rejects with NullPointerException.
        if (service == null || !enabled) return;
        //获取service
        Class<Service> serviceClass = findServiceInterface(service.getClass());
        //存储Service内容到ConcurrentHashMap中。
        services.put(serviceClass, service);
    }

    @Override
    public void unregister(Class service) {
        if (service == null) return;
        Class<Service> serviceClass = findServiceInterface(service);
        if (serviceClass != null) {
            services.remove(serviceClass);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Service> T getService(Class<T> service) {
        // Lookup must use the interface: getService(GiftService.class) finds a GiftServiceImpl,
        // while getService(GiftServiceImpl.class) returns null.
        if (service == null) return null;
        return (T) services.get(service);
    }

    @Override
    public void sendMessage(Message message) {
        if (message == null || !enabled) return;
        mainHandler.sendMessage(message);
    }

    /**
     * 查找clazz的接口
     */
    public static Class<Service> findServiceInterface(Class clazz) {
        Class<Service> serviceClass = serviceInterfaces.get(clazz);
        if (serviceClass == null) { // 执行查询操作...
            // getInterfaces lists only the interfaces declared on the class itself, not inherited
            // ones. For example, GiftServiceImpl declares GiftService, a Service sub-interface,
            // which is then cached. A class with no match is not cached and is rescanned on every
            // call.
            Class<?>[] interfaces = clazz.getInterfaces();
            for (Class<?> c : interfaces) {
                //两者比较相同，直接跳过。
                if (Service.class == c) continue;
                if (Service.class.isAssignableFrom(c)) {
                    serviceClass = (Class<Service>) c;
                    serviceInterfaces.put(clazz, serviceClass);
                    return serviceClass;
                }
            }
        }
        return serviceClass;
    }

    private class MainHandler extends Handler {

        public MainHandler(Looper looper) {
            super(looper);
        }

        //在主线程中把消息转给每一个service处理。
        @Override
        public void handleMessage(Message msg) {
            // ConcurrentHashMap iteration is weakly consistent, so a service that registers or
            // unregisters inside onMessage does not break this loop.
            Iterator<Map.Entry<Class, Service>> iterator = services.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Class, Service> entry = iterator.next();
                Service service = entry.getValue();
                if (service != null) {
                    service.onMessage(msg);
                }
            }

        }
    }

}
