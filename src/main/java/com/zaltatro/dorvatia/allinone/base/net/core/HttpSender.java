package com.zaltatro.dorvatia.allinone.base.net.core;

import android.content.Context;

/**
 * Sends one request and returns its answer; errors come back inside the response.
 */
public interface HttpSender {
    HttpResponse<byte[]> send(Context context, HttpRequest request);
}
