/*
 * Mutable holder for a response: MIME type, encoding, status code and reason, headers, and a body
 * stream. The three-argument constructor sets the type, the encoding and the body through setData.
 * The status and headers are set later with setStatus and setResponseHeaders, and both stay unset
 * if those are never called.
 */
package com.dorvatia.love.common.browser.h5.wrapper.a;

import java.io.InputStream;
import java.util.Map;

public class WebResponse {
    private String mimeType;
    private String encoding;
    private int statusCode;
    private String reasonPhrase;
    private Map<String, String> responseHeaders;
    /**
     * Body stream; the holder keeps the reference exactly as given and never reads or closes it.
     */
    private InputStream data;

    public WebResponse() {
    }

    public WebResponse(String mimeType, String encoding, InputStream inputStream) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        setData(inputStream);
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setStatus(int statusCode, String reasonPhrase){
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public int getStatusCode(){
        return statusCode;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public void setData(InputStream data) {
        this.data = data;
    }

    public InputStream getData() {
        return data;
    }
}
