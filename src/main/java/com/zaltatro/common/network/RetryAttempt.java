/*
 * Runs one BaseRequest over OkHttp and repeats it while the subclass's shouldRetry allows, up to a
 * count from the retry policy or NetworkSettings.maxRetryCount. execute drives the loop and
 * sendOnce makes each single call. sendOnce appends the GET parameters, gets a client whose
 * lookups go through resolveUrl and whose proxy comes from the settings for that host, and copies
 * the headers and body. It then feeds the listener status, text, headers and finally the decoded
 * body. Subclasses supply the timeouts, host resolution and the retry decision.
 */
package com.zaltatro.common.network;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.network.networkutils.Logger;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseListener;
import com.zaltatro.common.network.protocol.codec.DeflateCodec;
import com.zaltatro.common.network.protocol.codec.GzipCodec;
import com.zaltatro.common.network.proxy.ProxyConfig;
import com.zaltatro.common.network.retry.RetryPolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * Sends a request over OkHttp and tries it again while the subclass says so: the host is looked
 * up through resolveUrl (HTTP DNS) before system DNS, a proxy from the settings is used when it
 * names one, the body is decoded with the listener's codec, and an answer of 300 or more is
 * reported to the Callback. The last failure is thrown.
 */
public abstract class RetryAttempt {

    /** Told about answers that are not a success. */
    public interface Callback {
        void onHeaderException(int requestId, String url, int status, Header[] headers);

        void onContentException(int requestId, String url, int status, byte[] response);
    }

    /**
     * Shared by all instances; each sendOnce takes the next value as the request id passed to the
     * Callback.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    protected final Context context;
    protected final NetworkSettings networkSettings;

    public RetryAttempt(Context context, NetworkSettings networkSettings) {
        this.context = context;
        this.networkSettings = networkSettings;
    }

    public abstract void setReadTimeout(int timeoutMillis);

    public abstract int getConnectTimeout();

    public abstract int getReadTimeout();

    /** An address for a host name, or null for system DNS. */
    public abstract String resolveUrl(String url);

    public abstract boolean shouldRetry(ResponseListener responseListener, Exception e, boolean requestOnce);

    public abstract boolean isRetryEnabled();

    public void execute(BaseRequest request, ResponseListener listener) throws Exception {
        RetryPolicy policy = networkSettings == null ? null : networkSettings.getRetryPolicy();
        // Both the subclass and the settings must enable retrying; null settings means a single
        // try.
        boolean retry = isRetryEnabled() && networkSettings != null && networkSettings.isRetryEnabled();
        // Example: with retry on and a policy of 2 retries, tries is 3 (attempts 0, 1, 2). With
        // retry off, tries is 1.
        int tries = 1 + (retry ? (policy != null ? policy.getMaxRetries() : NetworkSettings.maxRetryCount) : 0);
        Exception last = null;
        for (int attempt = 0; attempt < tries; attempt++) {
            // There is no wait before the first try. With RetryPolicyFactory's default, the waits
            // are 200 ms before attempt 1 and 400 ms before attempt 2. Without a policy, tries
            // follow each other at once.
            if (attempt > 0 && policy != null) {
                Thread.sleep(policy.getDelayMillis(attempt));
            }
            boolean lastTry = attempt == tries - 1;
            // Only IOException is caught; any other exception from sendOnce or from the sleep
            // leaves execute at once.
            try {
                boolean ok = sendOnce(request, listener);
                // A success, the last try or a refusal from shouldRetry all end the call normally.
                // A non-success answer on the last try returns without an exception, so the
                // listener's status is the only sign. The third argument tells shouldRetry whether
                // just one try was allowed.
                if (ok || lastTry || !shouldRetry(listener, null, tries == 1)) {
                    return;
                }
            } catch (IOException e) {
                last = e;
                Logger.debug("RetryAttempt", "attempt " + attempt + " failed: " + e);
                // An I/O failure is rethrown on the last try or when shouldRetry declines;
                // otherwise the loop goes on to the next attempt.
                if (lastTry || !shouldRetry(listener, e, tries == 1)) {
                    throw e;
                }
            }
        }
        if (last != null) {
            throw last;
        }
    }

    private boolean sendOnce(BaseRequest request, ResponseListener listener) throws IOException {
        int id = NEXT_ID.incrementAndGet();
        String url = withQuery(request.getUrl(), request.getParams());
        // The host is null for a url with no authority, and then no proxy is looked up.
        String host = URI.create(url).getHost();
        ProxyConfig proxy = networkSettings == null || host == null ? null : networkSettings.getHostConfig(host);
        // A client is obtained on every try with the subclass's current timeouts, so a timeout
        // changed between tries applies to the next one.
        OkHttpClient client = OkHttpClientFactory.getClient(false, false, getConnectTimeout(), getReadTimeout(),
                proxy != null, proxy, new OkHttpClientFactory.HostResolver() {
                    @Override
                    public String resolve(String name) {
                        return resolveUrl(name);
                    }
                }, false);

        Request.Builder builder = new Request.Builder().url(url);
        Header[] headers = request.getHeaders();
        String contentType = null;
        if (headers != null) {
            for (Header h : headers) {
                if (h == null) {
                    continue;
                }
                // When several Content-Type headers are present, the last one wins and also sets
                // the body's media type.
                if ("Content-Type".equalsIgnoreCase(h.getName())) {
                    contentType = h.getValue();
                }
                builder.addHeader(h.getName(), h.getValue());
            }
        }
        // A null or empty method means GET. Upper-casing lets get or Get still be sent without a
        // body.
        String method = TextUtils.isEmpty(request.getMethod()) ? "GET" : request.getMethod().toUpperCase();
        if ("GET".equals(method) || "HEAD".equals(method)) {
            builder.method(method, null);
        } else {
            HttpEntity entity = request.getEntity();
            // Any method other than GET and HEAD always gets a body, empty when there is no
            // entity, because OkHttp rejects a null body for methods such as POST.
            byte[] body = new byte[0];
            if (entity != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                entity.writeTo(out);
                body = out.toByteArray();
                // A Content-Type header takes precedence over the entity's own type.
                if (contentType == null && entity.getContentType() != null) {
                    contentType = entity.getContentType().getValue();
                }
            }
            builder.method(method, RequestBody.create(contentType == null ? null : MediaType.parse(contentType), body));
        }

        // try-with-resources closes the response and its body on every path, including the failure
        // return.
        try (Response response = client.newCall(builder.build()).execute()) {
            int status = response.code();
            Header[] got = new Header[response.headers().size()];
            for (int i = 0; i < got.length; i++) {
                got[i] = new BasicHeader(response.headers().name(i), response.headers().value(i));
            }
            // The return values of these listener calls are ignored.
            listener.onStatusCode(status);
            listener.onStatusText(response.message());
            listener.onHeaders(got);
            byte[] bytes = response.body() == null ? new byte[0] : response.body().bytes();
            // Example: a 304 with no body goes to onHeaderException, and a 500 with an error page
            // goes to onContentException. In both cases setResponseBytes is not called and the try
            // counts as failed.
            if (status >= 300) {
                if (listener instanceof Callback) {
                    if (bytes.length == 0) {
                        ((Callback) listener).onHeaderException(id, url, status, got);
                    } else {
                        ((Callback) listener).onContentException(id, url, status, bytes);
                    }
                }
                return false;
            }
            listener.setResponseBytes(decode(bytes, listener.getEncryptor()));
            return true;
        }
    }

    private static byte[] decode(byte[] bytes, NetworkEncryption.Encryptor encryptor) throws IOException {
        // Bodies the encryptor does not recognise pass through untouched. Only codec ids 2 (gzip)
        // and 3 (deflate) are undone; any other id returns the bytes as they came.
        if (encryptor == null || !encryptor.canHandle(bytes)) {
            return bytes;
        }
        try {
            switch (encryptor.getCodecId()) {
                case 2:
                    return new GzipCodec().decode(bytes);
                case 3:
                    return new DeflateCodec().decode(bytes);
                default:
                    return bytes;
            }
        } catch (Exception e) {
            // A decoding error becomes an IOException, so execute treats it like a network failure
            // and may retry.
            throw new IOException("cannot decode body", e);
        }
    }

    private static String withQuery(String url, Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        // A url OkHttp cannot parse is sent without the parameters.
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            return url;
        }
        HttpUrl.Builder b = parsed.newBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Keys and values are added without further encoding, so they must already be encoded.
            // Their order follows Hashtable iteration, not insertion.
            b.addEncodedQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        return b.build().toString();
    }
}
