/*
 * Sends each HttpRequest through a fresh KGHttpClient built from that request's retry, proxy and
 * timeout settings, behind one shared instance.
 */
package com.zaltatro.dorvatia.allinone.base.net.core;

import android.content.Context;

import com.zaltatro.dorvatia.allinone.base.net.core.impl.kg.KGConfig;
import com.zaltatro.dorvatia.allinone.base.net.core.impl.kg.KGHttpClient;

/**
 * 默认的网络引擎
 *
 */
public class DefaultHttpEngine implements HttpSender {
    public static HttpSender getInstance() {
        // The holder class is initialized only on first use, so the instance is created lazily and
        // once, under JVM class-initialization rules.
        return SingletonHolder.instance;
    }

    private DefaultHttpEngine() {
    }

    @Override
    public HttpResponse<byte[]> send(Context context, HttpRequest request) {
        return createClient(context, request).send(context, request);
    }

    private static HttpSender createClient(Context context, HttpRequest request) {
        // A retryMode above 0 turns on the retry policy. The timeouts are cast from long to int,
        // so a value above Integer.MAX_VALUE wraps.
        KGHttpClient client = new KGHttpClient(context, new KGConfig(request.retryMode > 0, request.retryTimes, request.proxy));
        client.setConnectTimeout((int) request.connectTimeout);
        client.setReadTimeout((int) request.readTimeout);
        return client;
    }


    private static class SingletonHolder {
        private static final DefaultHttpEngine instance = new DefaultHttpEngine();
    }
}
