package com.dorvatia.love.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A raw HTTP answer of the stand-in server: status, content type, body and extra headers. */
public final class Res {
    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Res(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Res text(int status, String contentType, String body) {
        return new Res(status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public Res header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
