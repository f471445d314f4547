/*
 * Intercepts WebView loads for hosts listed in HttpConfig and sends them to an IP from
 * HttpDnsResolver. The host name moves into the Host header, and redirects are followed by hand so
 * each hop is resolved the same way. A final response with a MIME type is wrapped as a WebResponse
 * with its status and headers. Any other case returns super.shouldInterceptLoad, so the WebView
 * loads the URL normally. For HTTPS, the URL holds an IP, so SniSocketFactory and
 * HostMatchVerifier use the original domain from the Host header for SNI and certificate checks.
 */
package com.dorvatia.love.core.network.httpdns;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.love.common.browser.h5.wrapper.FAWebView;
import com.dorvatia.love.common.browser.h5.wrapper.WebClient;
import com.dorvatia.love.common.browser.h5.wrapper.a.WebRequest;
import com.dorvatia.love.common.browser.h5.wrapper.a.WebResponse;
import com.zaltatro.dorvatia.allinone.base.net.request.dns.HttpDnsResolver;
import com.zaltatro.dorvatia.core.common.http.HttpConfig;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HttpDnsWebViewClient extends WebClient {

    /**
     * recursiveRequest starts at 0 and stops following once redirects reaches this value, so at
     * most 20 redirects are followed.
     */
    private static final int MAX_REDIRECTS = 20;

    protected WebResponse interceptByHttpDns(FAWebView view, String url, WebRequest request) {
        // Falls back unless HttpDNS is enabled, the request's host is in the configured list and
        // the resolver is ready.
        if (request == null ||
                !HttpConfig.isHttpDnsEnabled() ||
                !HttpConfig.getHttpDnsHosts().contains(request.getUrl().getHost()) ||
                !HttpDnsResolver.getInstance().isReady()) {
            return super.shouldInterceptLoad(view, url);
        }

        String scheme = request.getUrl().getScheme().trim();
        String method = request.getMethod();
        Map<String, String> headers = request.getRequestHeaders();

        FxLogger.debug("HttpDNSWebViewClient", "url:" + url);

        // Only http and https GET requests are fetched here; other methods and schemes reach the
        // fallback at the end.
        if ((scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                && method.equalsIgnoreCase("get")) {

            try {
                // Null referer and zero redirects start the chain; null means the host did not
                // resolve, a redirect was not followed, or the request failed.
                URLConnection urlConnection = recursiveRequest(url, headers, null, 0);
                if (urlConnection == null) {
                    return super.shouldInterceptLoad(view, url);
                }

                final String contentType = urlConnection.getContentType();
                String mimeType = getMimeType(contentType);
                String encoding = getCharset(contentType);

                // Example: "text/html" gives MIME "text/html" and no charset, so "utf-8" is used.
                if (TextUtils.isEmpty(encoding)) {
                    encoding = "utf-8";
                }

                // openConnection on an http or https URL gives an HttpURLConnection, and
                // HttpsURLConnection extends it.
                HttpURLConnection conn = (HttpURLConnection) urlConnection;
                int code = conn.getResponseCode();
                String message = conn.getResponseMessage();
                Set<String> receivedHeaders = conn.getHeaderFields().keySet();

                // Without a content type the connection is dropped and the WebView loads the URL
                // itself.
                if (TextUtils.isEmpty(mimeType)) {
                    conn.disconnect();
                    return super.shouldInterceptLoad(view, url);
                }

                if (TextUtils.isEmpty(encoding) && !isMediaType(mimeType)) {
                    return super.shouldInterceptLoad(view, url);
                }

                // The open input stream is handed to WebResponse for the WebView to read, so the
                // connection is not disconnected on this path.
                WebResponse webResponse = new WebResponse(mimeType, encoding, conn.getInputStream());
                webResponse.setStatus(code, message);
                Map<String, String> responseHeader = new HashMap<>();
                for (String key : receivedHeaders) {
                    responseHeader.put(key, conn.getHeaderField(key));
                }
                webResponse.setResponseHeaders(responseHeader);

                FxLogger.debug("HttpDNSWebViewClient", "return httpDns response " + request.getUrl().getHost());
                return webResponse;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return super.shouldInterceptLoad(view, url);
    }


    /**
     * Example: "text/html; charset=UTF-8" gives "text/html"; the part before the first semicolon
     * is returned untrimmed.
     */
    private String getMimeType(String contentType) {
        if (contentType == null) {
            return null;
        }

        // mimetype
        String[] split = contentType.split(";");
        return split[0];
    }

    /**
     * Only the second segment is read, whatever its parameter name: " charset=UTF-8" gives
     * "UTF-8", and a segment without '=' gives null.
     */
    private String getCharset(String contentType) {
        if (contentType == null) {
            return null;
        }

        String[] split = contentType.split(";");
        if (split.length <= 1) {
            return null;
        }

        // charset
        String charsetPart = split[1];
        if (!charsetPart.contains("=")) {
            return null;
        }
        return charsetPart.substring(charsetPart.indexOf("=") + 1);
    }

    /**
     * Prefix match on the MIME type, so "image/png" and "video/mp4" count as media.
     */
    private boolean isMediaType(String mimeType) {
        return mimeType.startsWith("image") || mimeType.startsWith("audio") || mimeType.startsWith("video");
    }

    /**
     * True if any header name contains "Cookie" as a case-sensitive substring; null or empty maps
     * give false.
     */
    private boolean hasCookieHeader(Map<String, String> headersMap) {
        if (headersMap == null || headersMap.isEmpty()) {
            return false;
        }

        Set<Map.Entry<String, String>> keySet = headersMap.entrySet();
        for (Map.Entry<String, String> aKeySet : keySet) {
            if (aKeySet.getKey().contains("Cookie")) {
                return true;
            }
        }

        return false;
    }

    /**
     * This returns an open connection for a non-redirect response. It returns null when the host
     * does not resolve, a redirect cannot be followed, more than MAX_REDIRECTS redirects come, or
     * any exception is thrown.
     */
    public URLConnection recursiveRequest(String path, Map<String, String> headers, String referer, int redirects) {
        try {
            URL url = new URL(path);
            String host = url.getHost();
            // A null IP means no HttpDNS answer, and the method returns null so the caller falls
            // back.
            String ip = HttpDnsResolver.getInstance().resolve(host);
            if (ip != null) {
                String ipPath = path.replaceFirst(host, ip);

                URL ipUrl = new URL(ipPath);
                HttpURLConnection conn = (HttpURLConnection) ipUrl.openConnection();
                FxLogger.debug("HttpDNSWebViewClient", "recursiveRequest host:" + host + "  get IP: " + ip);
                // The Host header keeps virtual hosting working on the IP URL and is what
                // SniSocketFactory reads back as the SNI name.
                conn.setRequestProperty("Host", host);

                // Copied after Host, so a Host entry in the WebView's headers replaces the one set
                // above.
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                // The connect timeout also bounds the TLS connect inside SniSocketFactory.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                // Automatic redirects are off so each hop goes through HttpDNS resolution in this
                // method.
                conn.setInstanceFollowRedirects(false);
                // 以原始域名做SNI和证书主机名校验
                if (conn instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(new SniSocketFactory((HttpsURLConnection) conn));
                    ((HttpsURLConnection) conn).setHostnameVerifier(new HostMatchVerifier(host));
                }

                // Reading the response code sends the request, which is when the TLS socket
                // factory and verifier are used.
                int code = conn.getResponseCode();
                if (isRedirectCode(code)) {
                    // A redirect with cookie headers returns null, so the caller's fallback lets
                    // the WebView follow it natively.
                    if (hasCookieHeader(headers)) {
                        //带有Cookie的重定向不拦截,交给原生处理
                        conn.disconnect();
                        return null;
                    }

                    // Both spellings are tried before giving up on the redirect target.
                    String location = conn.getHeaderField("Location");
                    if (location == null) {
                        location = conn.getHeaderField("location");
                    }
                    conn.disconnect();

                    if (location != null && redirects < MAX_REDIRECTS) {
                        if (!(location.startsWith("http://") || location.startsWith("https://"))) {
                            //只返回path时补全url
                            String protocol = url.getProtocol();
                            String authority = url.getPort() == -1 ? url.getHost() : url.getHost() + ":" + url.getPort();
                            location = protocol + "://" + authority + location;
                        }
                        FxLogger.debug("HttpDNSWebViewClient", "code:" + code + "; location:" + location + "; path" + path);
                        return recursiveRequest(location, headers, path, redirects + 1);
                    }
                    return null;
                }
                FxLogger.debug("HttpDNSWebViewClient", "redirect finish");
                return conn;
            }
            return null;
        } catch (MalformedURLException ex) {
            Log.w("HttpDNSWebViewClient", "recursiveRequest MalformedURLException:" + ex.getMessage());
        } catch (IOException ex) {
            Log.w("HttpDNSWebViewClient", "recursiveRequest IOException:" + ex.getMessage());
        } catch (Exception e) {
            Log.w("HttpDNSWebViewClient", "unknow exception:" + e.getMessage());
        }

        return null;
    }

    /**
     * Any 3xx counts, so a 304 with no Location also returns null.
     */
    private boolean isRedirectCode(int code) {
        return code >= 300 && code < 400;
    }

    /**
     * Ignores the hostname the connection passes in, which is the IP, and checks the session with
     * the default verifier against the original domain.
     */
    private static class HostMatchVerifier implements HostnameVerifier {

        private String host;

        public HostMatchVerifier(String host) {
            this.host = host;
        }

        @Override
        public boolean verify(String hostname, SSLSession sslSession) {
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(host, sslSession);
        }
    }

    /**
     * Only the layered createSocket(Socket, ...) builds a socket: it reconnects to the plain
     * socket's address as a TLS socket and sets SNI and checks the certificate for the Host header
     * value.
     */
    private static class SniSocketFactory extends SSLSocketFactory {

        private final String tag = SniSocketFactory.class.getSimpleName();
        private HttpsURLConnection conn;

        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();

        public SniSocketFactory(HttpsURLConnection conn) {
            this.conn = conn;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return new String[0];
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return new String[0];
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // 使用请求头中的原始域名作为SNI主机名
            String originHost = conn.getRequestProperty("Host");
            // Falls back to the host passed in, which is the IP, when no Host property was set.
            if (originHost != null) {
                host = originHost;
            }

            // The address is read from the plain socket, which is closed when autoClose is set;
            // the new SSL socket connects again to that address and port.
            InetAddress address = socket.getInetAddress();
            if (autoClose) {
                socket.close();
            }

            // The connection's connect timeout also bounds the connect and the handshake.
            SSLCertificateSocketFactory factory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(conn.getConnectTimeout());
            SSLSocket ssl = (SSLSocket) factory.createSocket();
            ssl.connect(new InetSocketAddress(address, port), conn.getConnectTimeout());
            // Enables every protocol the socket supports rather than only its defaults.
            ssl.setEnabledProtocols(ssl.getSupportedProtocols());

            // From API 17, setHostname on SSLCertificateSocketFactory sets the SNI name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Log.i(tag, "Setting SNI hostname");
                factory.setHostname(ssl, host);
            } else {
                // SNI support was undocumented < 4.2 though, but may still be present depend on the implementation
                FxLogger.debug(tag, "No documented SNI support on Android <4.2, trying with reflection");
                // If the reflective call fails, the warning is logged and the handshake goes on
                // without SNI.
                try {
                    Method setHostnameMethod = ssl.getClass().getMethod("setHostname", String.class);
                    setHostnameMethod.invoke(ssl, host);
                } catch (Exception e) {
                    Log.w(tag, "SNI not useable", e);
                }
            }

            // verify hostname and certificate
            SSLSession session = ssl.getSession();
            // getSession runs the handshake if it has not run yet; a failed check throws, and
            // recursiveRequest catches it as an IOException and returns null.
            if (!verifier.verify(host, session))
                throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);

            return ssl;
        }

        @Override
        public Socket createSocket() throws IOException {
            return null;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return null;
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
            return null;
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return null;
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return null;
        }
    }
}
