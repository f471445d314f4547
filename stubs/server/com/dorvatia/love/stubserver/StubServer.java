/*
 * Runs fake versions of the app's outside servers, not the real services, and keeps every answer
 * in the in-memory `State`, which is lost on `stop()`. `start()` does several things in order: it
 * makes or reuses a self-signed certificate, binds HTTP, HTTPS and the WebSocket port on the first
 * free loopback address, then writes the hosts file that maps every name in `HOSTS` to that
 * address. Each request is matched to an endpoint that areas registered, and the endpoint runs
 * while holding the `state` lock.
 */
package com.dorvatia.love.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's outside servers: the API hosts of ApiEndpoints and the other *.example
 * hosts (HTTP on port 80, HTTPS on 443), the push WebSocket and the live room socket (port 1028),
 * all on one loopback address (127.0.0.1, or 127.0.0.2... when another run holds those ports).
 *
 * The JVM is pointed at it by settings, not by code: {@code -Djdk.net.hosts.file=F} (this server
 * writes F at start, naming every host below as its address) and
 * {@code -Djavax.net.ssl.trustStore=T -Djavax.net.ssl.trustStorePassword=changeit} (T holds the
 * server's own self-signed certificate, made with the JDK's keytool at the first start).
 *
 * Start and stop: {@link #start()} / {@link #stop()}. Areas register endpoints with
 * {@link #on(String, Endpoint)} and sockets with {@link #socket(String, SocketEndpoint)}; see
 * stubs/server/README.md.
 */
public final class StubServer {

    /** Every host the app's code names. */
    public static final String[] HOSTS = {
        "api.example", "api-test.example", "app.example", "account.example", "ad-test.example",
        "agreement.example", "app-host.example", "bss.cdn.example", "cdn.example", "gift-res.example",
        "h5.example", "im.example", "link.example", "log.example", "login.example", "loginservice.example",
        "logs.example", "m.example", "mail.example", "mobile-host.example", "mobilecdn.example",
        "online.example", "online-retry.example", "online.push.example", "p3.cdn.example",
        "s3.cdn.example", "service.example", "update.example", "upload.example", "user.example",
        "userinfo.example",
        // WeChat's sign-in API (WXEntryActivity fetches the access token and user there).
        "api.weixin.qq.com",
    };
    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    /** The port of the push and room sockets ("online.push.example:1028", "online.example:1028"). */
    public static final int SOCKET_PORT = 1028;
    static final String PASSWORD = "changeit";

    private static StubServer running;

    /** The shared in-memory state. */
    public final State state = new State();
    private final Map<String, Endpoint> routes = new LinkedHashMap<>();
    private final Map<String, SocketEndpoint> sockets = new LinkedHashMap<>();
    private InetAddress address;
    private HttpServer http;
    private HttpsServer https;
    private Sockets ws;
    private ExecutorService pool;

    private final Map<Class<?>, Object> areas = new LinkedHashMap<>();

    private StubServer() {
        for (Object area : new Object[] {new AppHandler(this), new UserHandler(this), new MainFrameHandler(this),
                new ChatHandler(this), new RoomHandler(this), new GiftHandler(this), new H5Handler(this),
                new TaskHandler(this)}) {
            areas.put(area.getClass(), area);
        }
    }

    /** An area's handler, for a test that sets up that area's state: {@code area(AppHandler.class)}. */
    public <T> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    /** Starts the stand-in with fresh state, or returns the one already running. */
    public static synchronized StubServer start() {
        if (running == null) {
            StubServer s = new StubServer();
            try {
                s.open();
            } catch (Exception e) {
                s.close();
                throw new IllegalStateException("stand-in server did not start: " + e, e);
            }
            running = s;
        }
        return running;
    }

    /** Stops the running stand-in, if any; its state is gone. */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    /** The running stand-in, or null. */
    public static synchronized StubServer get() {
        return running;
    }

    /**
     * Registers an endpoint. {@code key} is a path ("/cupid/gift/giftList"), or a host and a
     * path ("m.example/cterm/index.html") when one host answers a path differently; a key that
     * ends with "/*" matches every path under it.
     */
    public void on(String key, Endpoint endpoint) {
        if (routes.put(key, endpoint) != null) {
            throw new IllegalStateException("endpoint registered twice: " + key);
        }
    }

    /** Registers a WebSocket path ("/mobile", "/websocket") on {@link #SOCKET_PORT}. */
    public void socket(String path, SocketEndpoint endpoint) {
        if (sockets.put(path, endpoint) != null) {
            throw new IllegalStateException("socket registered twice: " + path);
        }
    }

    /** The loopback address the stand-in listens on. */
    public InetAddress address() {
        return address;
    }

    // ---- start and stop

    private void open() throws Exception {
        SSLContext ssl = sslContext();
        IOException last = null;
        for (int i = 1; i <= 40 && http == null; i++) {
            InetAddress a = InetAddress.getByAddress(new byte[] {127, 0, 0, (byte) i});
            try {
                bind(a, ssl);
                address = a;
            } catch (IOException busy) {
                last = busy;
                close();
            }
        }
        if (http == null) {
            throw last;
        }
        writeHostsFile();
    }

    private void bind(InetAddress a, SSLContext ssl) throws IOException {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(a, HTTP_PORT), 50);
        https = HttpsServer.create(new InetSocketAddress(a, HTTPS_PORT), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[] {http, https}) {
            String scheme = s == https ? "https" : "http";
            s.createContext("/", ex -> handle(scheme, ex));
            s.setExecutor(pool);
        }
        ws = new Sockets(new InetSocketAddress(a, SOCKET_PORT));
        ws.start();
        try {
            // The latch is released either by `onStart` or by `onError` with a null connection,
            // which signals a server-level failure such as a busy port. So a busy port is reported
            // at once instead of after the 10-second wait.
            if (!ws.started.await(10, TimeUnit.SECONDS) || ws.failure != null) {
                throw new IOException("socket port " + SOCKET_PORT + " busy", ws.failure);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        http.start();
        https.start();
    }

    private void close() {
        // Also after a failed bind, when some of the three never started.
        for (HttpServer s : new HttpServer[] {http, https}) {
            try {
                if (s != null) {
                    s.stop(0);
                }
            } catch (RuntimeException ignored) {
                // never started
            }
        }
        if (ws != null) {
            try {
                ws.stop(1000);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            } catch (RuntimeException ignored) {
                // never started
            }
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        http = null;
        https = null;
        ws = null;
        pool = null;
    }

    /** Writes the hosts file the JVM reads (jdk.net.hosts.file): the machine's own names, then ours. */
    private void writeHostsFile() throws IOException {
        String name = System.getProperty("jdk.net.hosts.file");
        if (name == null) {
            System.err.println("stand-in server: jdk.net.hosts.file is not set; the app's hosts are not pointed here");
            return;
        }
        StringBuilder sb = new StringBuilder();
        File system = new File("/etc/hosts");
        if (system.canRead()) {
            for (String line : Files.readAllLines(system.toPath())) {
                if (!line.contains(".example")) {
                    sb.append(line).append('\n');
                }
            }
        } else {
            sb.append("127.0.0.1 localhost\n");
        }
        for (String host : HOSTS) {
            sb.append(address.getHostAddress()).append(' ').append(host).append('\n');
        }
        File f = new File(name);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The server's key, a self-signed certificate naming every host. It is made once with the JDK's
     * keytool next to the trust store (javax.net.ssl.trustStore), which gets the certificate.
     */
    private static SSLContext sslContext() throws Exception {
        String trustName = System.getProperty("javax.net.ssl.trustStore");
        File dir = trustName != null ? new File(trustName).getAbsoluteFile().getParentFile()
                : new File(System.getProperty("java.io.tmpdir"), "stand-in-server");
        dir.mkdirs();
        File key = new File(dir, "stand-in-key.p12");
        File trust = trustName != null ? new File(trustName) : new File(dir, "stand-in-trust.p12");
        if (!key.isFile() || !trust.isFile()) {
            makeCertificate(key, trust);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(key)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        // A certificate made before a host was added to `HOSTS` lacks that name, so TLS to the new
        // host would fail. Both stores are therefore made again, and the key store is reloaded.
        if (!namesEveryHost(ks)) {
            // Made before a host was added to HOSTS: made again.
            makeCertificate(key, trust);
            try (InputStream in = new FileInputStream(key)) {
                ks.load(in, PASSWORD.toCharArray());
            }
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static boolean namesEveryHost(KeyStore ks) throws Exception {
        java.security.cert.X509Certificate c = (java.security.cert.X509Certificate) ks.getCertificate("stand-in");
        List<String> names = new ArrayList<>();
        if (c != null && c.getSubjectAlternativeNames() != null) {
            c.getSubjectAlternativeNames().forEach(n -> names.add(String.valueOf(n.get(1))));
        }
        return names.containsAll(List.of(HOSTS));
    }

    private static synchronized void makeCertificate(File key, File trust) throws Exception {
        File cert = new File(key.getParentFile(), "stand-in.crt");
        key.delete();
        trust.delete();
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            san.append("dns:").append(host).append(',');
        }
        san.append("ip:127.0.0.1");
        keytool("-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stand-in server", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", key.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", "stand-in", "-keystore", key.getPath(), "-storepass", PASSWORD,
                "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "stand-in", "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", trust.getPath(), "-storepass", PASSWORD);
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    // ---- HTTP

    private void handle(String scheme, HttpExchange ex) throws IOException {
        Res res;
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            Req req = new Req(ex.getRequestMethod(), scheme, headers.get("host"),
                    ex.getRequestURI().getRawPath()
                            + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()),
                    headers, body);
            Endpoint e = route(req.host, req.path);
            Object answer;
            synchronized (state) {
                answer = e == null ? null : e.answer(req);
            }
            res = toRes(answer);
            if (res == null) {
                // A host and path with no registered endpoint, or an endpoint that answers null,
                // gets this 404 here instead of whatever the real server would send.
                res = Res.text(404, "text/plain", "no stand-in endpoint for " + req.host + req.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.text(500, "text/plain", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        // No kept-alive connections: a client's pooled connection would outlive this server's
        // stop (each test class has its own start) and fail its next request.
        ex.getResponseHeaders().set("Connection", "close");
        res.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        // For HEAD, or when the body is empty, -1 tells `HttpExchange` that no body follows.
        boolean empty = "HEAD".equals(ex.getRequestMethod()) || res.body.length == 0;
        ex.sendResponseHeaders(res.status, empty ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!empty) {
                out.write(res.body);
            }
        }
    }

    private Endpoint route(String host, String path) {
        Endpoint e = routes.get(host + path);
        if (e == null) {
            e = routes.get(path);
        }
        String best = null;
        if (e == null) {
            for (String key : routes.keySet()) {
                if (key.endsWith("/*")) {
                    String prefix = key.substring(0, key.length() - 1);
                    if (((host + path).startsWith(prefix) || path.startsWith(prefix))
                            && (best == null || prefix.length() > best.length())) {
                        best = prefix;
                        e = routes.get(key);
                    }
                }
            }
        }
        return e;
    }

    private static Res toRes(Object answer) {
        if (answer == null) {
            return null;
        }
        if (answer instanceof Res) {
            return (Res) answer;
        }
        if (answer instanceof byte[]) {
            return new Res(200, "application/octet-stream", (byte[]) answer);
        }
        if (answer instanceof String) {
            String s = (String) answer;
            return Res.text(200, s.trim().startsWith("<") ? "text/html; charset=utf-8"
                    : "application/json; charset=utf-8", s);
        }
        return Res.text(200, "application/json; charset=utf-8", Json.write(answer));
    }

    // ---- WebSocket

    private final class Sockets extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;
        private final Map<WebSocket, SocketEndpoint> open = new LinkedHashMap<>();

        Sockets(InetSocketAddress at) {
            super(at);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake hs) {
            Map<String, String> headers = new LinkedHashMap<>();
            hs.iterateHttpFields().forEachRemaining(k -> headers.put(k.toLowerCase(), hs.getFieldValue(k)));
            Req req = new Req("GET", "ws", headers.get("host"), hs.getResourceDescriptor(), headers, null);
            SocketEndpoint e = sockets.get(req.path);
            if (e == null) {
                conn.close(1003, "no stand-in socket for " + req.path);
                return;
            }
            synchronized (state) {
                open.put(conn, e);
                try {
                    e.onOpen(conn, req);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            synchronized (state) {
                SocketEndpoint e = open.get(conn);
                try {
                    if (e != null) {
                        e.onMessage(conn, text);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer data) {
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            synchronized (state) {
                SocketEndpoint e = open.get(conn);
                try {
                    if (e != null) {
                        e.onBinary(conn, bytes);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (state) {
                SocketEndpoint e = open.remove(conn);
                try {
                    if (e != null) {
                        e.onClose(conn);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            }
        }
    }

    /** Runs the stand-in until the process is stopped (for trying it by hand). */
    public static void main(String[] args) throws Exception {
        StubServer s = start();
        System.out.println("stand-in server on " + s.address().getHostAddress());
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
        Thread.currentThread().join();
    }
}
