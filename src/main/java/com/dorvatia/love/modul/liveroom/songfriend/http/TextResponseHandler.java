/*
 * Screens 2xx answers by their Content-Type before the base class routes them. A disallowed or
 * absent type turns the success into onFailure with an IOException, while non-2xx answers go
 * straight to the base routing.
 */
package com.dorvatia.love.modul.liveroom.songfriend.http;

import org.apache.http.Header;

import java.io.IOException;

/**
 * Passes a successful answer on only when its content type is one of the allowed ones; any other
 * type is a failure.
 */
public abstract class TextResponseHandler extends ResponseHandler {
    private final String[] allowedContentTypes;

    public TextResponseHandler(String[] allowedContentTypes) {
        this.allowedContentTypes = allowedContentTypes;
    }

    @Override
    public void sendResponse(int statusCode, Header[] headers, byte[] body) {
        String type = null;
        if (headers != null) {
            // Every header is checked, so when several carry Content-Type the last one wins; the
            // name match ignores case.
            for (Header h : headers) {
                if ("Content-Type".equalsIgnoreCase(h.getName())) {
                    type = h.getValue();
                }
            }
        }
        if (statusCode >= 200 && statusCode < 300 && !isAllowed(type)) {
            onFailure(statusCode, headers, body, new IOException("Content-Type not allowed: " + type));
            return;
        }
        super.sendResponse(statusCode, headers, body);
    }

    private boolean isAllowed(String type) {
        if (type == null) {
            return false;
        }
        // Everything from the first semicolon on is cut off, so "text/plain; charset=UTF-8" is
        // compared as "text/plain".
        String mime = type.split(";")[0].trim();
        for (String allowed : allowedContentTypes) {
            if (allowed.equalsIgnoreCase(mime)) {
                return true;
            }
        }
        return false;
    }
}
