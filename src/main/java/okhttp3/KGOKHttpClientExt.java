package okhttp3;

import java.util.concurrent.TimeUnit;

/**
 * The maker's base for the network layer's OkHttp clients: one shared dispatcher and the
 * protocol settings every client starts from (HTTP/1.1, redirects followed, no automatic retry,
 * since RetryAttempt decides that). Only the network layer's client factory builds from it.
 */
public final class KGOKHttpClientExt {
    private static final Dispatcher DISPATCHER = new Dispatcher();

    private KGOKHttpClientExt() {
    }

    public static OkHttpClient.Builder onlyCallByKGHttpClient2() {
        return new OkHttpClient.Builder()
                .dispatcher(DISPATCHER)
                .protocols(java.util.Collections.singletonList(Protocol.HTTP_1_1))
                .followRedirects(true)
                .retryOnConnectionFailure(false)
                .pingInterval(0, TimeUnit.MILLISECONDS);
    }
}
