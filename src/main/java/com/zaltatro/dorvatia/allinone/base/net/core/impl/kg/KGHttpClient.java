/*
 * Runs one HttpRequest through the shared network module and folds the library callbacks into a
 * byte-array HttpResponse. send stores the request in a field, wraps it in RequestAdapter, and
 * collects status, headers and body in a KGResponse while execute runs. The hooks resolveUrl,
 * shouldRetry and isRetryEnabled read that stored request, so they see whichever request was sent
 * last. An exception during the exchange becomes an error response instead of propagating.
 */
package com.zaltatro.dorvatia.allinone.base.net.core.impl.kg;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.network.NetworkEncryption;
import com.zaltatro.common.network.NetworkSettings;
import com.zaltatro.common.network.RetryAttempt;
import com.zaltatro.common.network.networkutils.HeaderUtils;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseListener;
import com.zaltatro.dorvatia.allinone.base.log2.AppLog;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpRequest;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpSender;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 基于公共网络模块的Http客户端，使用自定义请求
 *
 */
@SuppressWarnings("WeakerAccess")
public class KGHttpClient extends RetryAttempt implements HttpSender {
    private HttpRequest request;
    private int connectTimeout;
    private int readTimeout;

    public KGHttpClient(Context context, NetworkSettings networkSettings) {
        super(context, networkSettings);
    }

    @Override
    public HttpResponse<byte[]> send(Context context, HttpRequest request) {
        try {
            this.request = request;
            RequestAdapter in = new RequestAdapter(request);
            KGResponse out = new KGResponse();
            execute(in, out);
            // The body bytes fill both the raw and the data slots. The cached flag is true when
            // the headers carry If-Modified-Since or If-None-Match. Unless the status is 1 to 299,
            // the error is a KGHttpException holding the recorded text. Example: no status ever
            // reported leaves -1 and gives an error with an empty message.
            return new HttpResponse<byte[]>(out.statusCode, out.getHeaders(), out.getResponseBytes(),
                    out.getResponseBytes(), hasCacheHeaders(out.getHeaders()), out.isSuccess() ? null : new KGHttpException(out.getResponseText()));
        } catch (Exception e) {
            AppLog.debug("KGHttpClient", "KGHttpClient send error:" + e.getMessage());
            return new HttpResponse<byte[]>(e);
        }
    }

    public void setConnectTimeout(int timeoutMillis) {
        connectTimeout = timeoutMillis;
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        readTimeout = timeoutMillis;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Returns null when there is no stored request or no resolver; otherwise the request's
     * resolver maps the url.
     */
    @Override
    public String resolveUrl(String url) {
        if (request != null && request.resolver != null) {
            return request.resolver.resolve(url);
        }
        return null;
    }

    /**
     * Retries only when the stored request has retryMode 2 and the listener is a KGResponse. A
     * single-shot attempt retries on a network error, meaning status 0 or below such as the
     * initial -1; otherwise it retries on status 300 or above. Example: retryMode 2, requestOnce
     * false and status 503 give true; status 200 gives false.
     */
    @Override
    public boolean shouldRetry(ResponseListener responseListener, Exception e, boolean requestOnce) {
        // 当前错误只有网络错误才需要重试，解析、业务错误不处理
        boolean netException = request != null && request.retryMode == 2;
        if (requestOnce && netException && responseListener != null && responseListener instanceof KGResponse)
            return ((KGResponse) responseListener).isNetworkError();
        // 非单次请求时按HTTP错误状态判断是否重试
        if (!requestOnce && netException && responseListener != null && responseListener instanceof KGResponse) {
            return ((KGResponse) responseListener).isHttpError();
        }
        return false;
    }

    /**
     * With no stored request retrying is off; otherwise the request's retryEnabled flag decides,
     * and it is true by default.
     */
    @Override
    public boolean isRetryEnabled() {
        if (request == null) {
            return false;
        }
        return request.retryEnabled;
    }

    private static boolean hasCacheHeaders(Header[] headers) {
        return !TextUtils.isEmpty(HeaderUtils.getHeaderValue("If-Modified-Since", headers)) ||
                !TextUtils.isEmpty(HeaderUtils.getHeaderValue("If-None-Match", headers));
    }

    public static class RequestAdapter extends BaseRequest {
        private HttpRequest request;

        public RequestAdapter(HttpRequest request) {
            this.request = request;
            // Only a GET with at least one param passes them through setParams as a Hashtable.
            // Another Map type is copied, and Hashtable rejects null keys or values with
            // NullPointerException.
            if ("GET".equals(request.method) && request.params != null && request.params.size() > 0)
                setParams(request.params instanceof Hashtable ? (Hashtable) request.params : new Hashtable(request.params));
        }

        @Override
        public Header[] getHeaders() {
            return request.headers;
        }

        /**
         * A preset body wins. Otherwise non-empty params are form-encoded and stored back into
         * request.body, so later calls return the same entity and the shared HttpRequest now
         * carries a body.
         */
        @Override
        public HttpEntity getEntity() {
            if (request.body != null)
                return request.body;
            if (request.params != null && request.params.size() > 0)
                return request.body = encodeForm(request.params);
            return null;
        }

        private HttpEntity encodeForm(Map<String, Object> params) {
            if (params != null && params.size() >= 0) {
                // If encoding fails, the error is rethrown unchecked so the request is not sent.
                try {
                    return new UrlEncodedFormEntity(toPairs(params), "UTF-8");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return null;
        }

        /**
         * Each value is sent as its toString(), so a null value throws NullPointerException.
         */
        private ArrayList<BasicNameValuePair> toPairs(Map<String, Object> params) {
            ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            for (String key : params.keySet())
                pairs.add(new BasicNameValuePair(key, params.get(key).toString()));
            return pairs;
        }

        @Override
        public String getUrl() {
            return request.url;
        }

        @Override
        public String getMethod() {
            return request.method;
        }

        @Override
        public String getTag() {
            return "FANet";
        }
    }

    /**
     * Collects what the library reports about one exchange. statusCode starts at -1, so an
     * exchange that never reports a status counts as a network error. responseText stays empty
     * unless an error callback fills it.
     */
    public static class KGResponse implements RetryAttempt.Callback, ResponseListener<Object> {
        private int statusCode = -1;
        private String responseText = "";
        private byte[] responseBytes = null;
        private Header[] headers;

        @Override
        public void onHeaderException(int requestId, String url, int status, Header[] headers) {
            statusCode = status;
            responseText = "onHeaderException";
        }

        /**
         * Decodes a non-empty error body as UTF-8 text. An empty or null body leaves the previous
         * text in place.
         */
        @Override
        public void onContentException(int requestId, String url, int status, byte[] response) {
            statusCode = status;
            if (response != null && response.length > 0)
                try {
                    responseText = new String(response, "UTF-8");
                } catch (Exception e) {
                    responseText = "onContentException";
                }
        }

        /**
         * Receiving a body sets the status to 200, whatever onStatusCode recorded before.
         */
        @Override
        public void setResponseBytes(byte[] bytes) {
            try {
                statusCode = 200;
                responseBytes = bytes;
            } catch (Exception e) {
            }
        }

        @Override
        public NetworkEncryption.Encryptor getEncryptor() {
            return NetworkEncryption.Encryptor.rawEncryptor;
        }

        public byte[] getResponseBytes() {
            return responseBytes;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public String getResponseText() {
            return responseText;
        }

        public Header[] getHeaders() {
            return headers;
        }

        @Override
        public boolean onStatusCode(int statusCode) {
            setStatusCode(statusCode);
            return true;
        }

        @Override
        public boolean onStatusText(String statusText) {
            return true;
        }

        @Override
        public boolean onHeaders(Header[] headers) {
            this.headers = headers;
            return true;
        }

        public boolean isSuccess() {
            // Codes from 1 to 299 count as success; a missing status (0 or below) does not.
            return statusCode > 0 && statusCode < 300;
        }

        /**
         * Network and HTTP errors do not overlap: 0 or below versus 300 and above, which leaves 1
         * to 299 as success.
         */
        public boolean isNetworkError() {
            return statusCode <= 0;
        }

        public boolean isHttpError() {
            return statusCode >= 300;
        }
    }

    public static class KGHttpException extends Exception {

        public KGHttpException() {
        }

        public KGHttpException(Throwable cause) {
            super(cause);
        }

        public KGHttpException(String detailMessage) {
            super(detailMessage);
        }

        public KGHttpException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
