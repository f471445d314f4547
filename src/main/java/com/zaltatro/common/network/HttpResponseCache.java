/*
 * Stores HTTP responses in a disk LRU cache and reads them back, keyed by the MD5 hex of the
 * request URL plus its params. Each entry has two streams: stream 0 holds a line-based header
 * record and stream 1 holds the raw body bytes. writeResponse and updateHeaders build a CacheEntry
 * from a live response and write it through a cache editor. readEntry parses the record back,
 * checks it against the request and remembers the last successful read for getLastEntry.
 */
package com.zaltatro.common.network;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaltatro.common.network.cache.DiskLruCache;
import com.zaltatro.common.network.networkutils.HeaderUtils;
import com.zaltatro.common.network.networkutils.IoUtils;

import java.io.IOException;
import java.util.ArrayList;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;

public final class HttpResponseCache {
    DiskLruCache diskCache;
    /**
     * Updated only when readEntry reads both header and body, so a miss or a failed read leaves
     * the previous entry in place.
     */
    private HttpResponseCache.CacheEntry lastEntry;

    /**
     * Returns null on a miss, when the cache read throws an IOException, or when the stored url or
     * method differs from the request's. The method check matters because the key leaves the
     * method out, so a GET and a POST with the same URL and params share one key.
     */
    @Nullable
    HttpResponseCache.CacheEntry readEntry(NetworkRequest request) {
        String cacheKey = this.buildCacheKey(request);

        DiskLruCache.Snapshot snapshot;
        try {
            snapshot = this.diskCache.get(cacheKey);
        } catch (IOException ex) {
            return null;
        }

        if (snapshot == null) {
            return null;
        } else {
            try {
                // The constructor closes the header source itself, whether or not parsing
                // succeeds.
                HttpResponseCache.CacheEntry e = new HttpResponseCache.CacheEntry(snapshot.getSource(0));
                if (!TextUtils.equals(e.method, request.getMethod()) || !TextUtils.equals(e.url, request.getUrl())) {
                    IoUtils.closeQuietly(snapshot);
                    return null;
                }

                // Closing the body source also closes the snapshot, so closing it after the read
                // releases the entry.
                BufferedSource bodySource = Okio.buffer(new ForwardingSource(snapshot.getSource(1)) {
                    public void close() throws IOException {
                        snapshot.close();
                        super.close();
                    }
                });
                // The finally closes the body source, and through the override the snapshot, even
                // when reading the body fails.
                try {
                    e.readBody(bodySource);
                } finally {
                    bodySource.close();
                }
                this.lastEntry = e;
                return e;
            } catch (IOException ex) {
                IoUtils.closeQuietly(snapshot);
                return null;
            }
        }
    }

    public HttpResponseCache.CacheEntry getLastEntry() {
        return this.lastEntry;
    }

    /**
     * Uses the protocol's request URL when the request has a protocol, else the plain URL, then
     * appends the params and hashes the result. The url stored in the entry and checked in
     * readEntry is always request.getUrl(), not the protocol URL.
     */
    private String buildCacheKey(NetworkRequest request) {
        StringBuilder sb = new StringBuilder();
        if (request.hasProtocol()) {
            sb.append(request.getProtocol().getRequestUrl());
        } else {
            sb.append(request.getUrl());
        }

        sb.append(request.getParams());
        "POST".equalsIgnoreCase(request.getMethod());
        return this.hashKey(sb.toString());
    }

    /**
     * GET and POST responses are stored. Any other method instead drops the entry under the same
     * key, ignoring failures.
     */
    void writeResponse(NetworkRequest request, byte[] body, HttpResponse response) {
        String url = request.getUrl();
        String method = request.getMethod();
        if (!method.equalsIgnoreCase("GET") && !method.equalsIgnoreCase("POST")) {
            try {
                this.removeEntry(request);
            } catch (Exception ignored) {
                ;
            }
        } else {
            HttpResponseCache.CacheEntry newEntry = new HttpResponseCache.CacheEntry(url, method, response);
            DiskLruCache.Editor editor = null;

            try {
                editor = this.diskCache.edit(this.buildCacheKey(request));
                // A null editor means the cache offers no editor for this key right now, so the
                // write is skipped.
                if (editor == null) {
                    return;
                }

                // Header goes to stream 0 and body to stream 1 before commit. An IOException
                // aborts the edit instead of committing it.
                newEntry.writeHeader(editor);
                newEntry.writeBody(editor, body);
                editor.commit();
            } catch (IOException ex) {
                this.abortEditor(editor);
            }

        }
    }

    void removeEntry(NetworkRequest request) throws IOException {
        this.diskCache.remove(this.buildCacheKey(request));
    }

    private String hashKey(String key) {
        return ByteString.encodeUtf8(key).md5().hex();
    }

    /**
     * Rewrites only stream 0, with a fresh timestamp. No body is written here.
     */
    void updateHeaders(NetworkRequest request, HttpResponse response) {
        HttpResponseCache.CacheEntry newEntry = new HttpResponseCache.CacheEntry(request.getUrl(), request.getMethod(), response);
        DiskLruCache.Editor editor = null;

        try {
            editor = this.diskCache.edit(this.buildCacheKey(request));
            if (editor != null) {
                newEntry.writeHeader(editor);
                editor.commit();
            }
        } catch (IOException ex) {
            this.abortEditor(editor);
        }

    }

    /**
     * Reads one line that must hold only a decimal in 0..Integer.MAX_VALUE. Example: a line "3"
     * gives 3; "3 x" reads 3, leaves " x" and throws; "-1" fails the range check.
     * NumberFormatException is rethrown as IOException so callers' IOException handling covers it.
     */
    static int readInt(BufferedSource source) throws IOException {
        try {
            long result = source.readDecimalLong();
            String line = source.readUtf8LineStrict();
            if (result >= 0L && result <= 2147483647L && line.isEmpty()) {
                return (int)result;
            } else {
                throw new IOException("expected an int but was \"" + result + line + "\"");
            }
        } catch (NumberFormatException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Accepts a null editor (edit threw before returning one) and swallows abort failures, since
     * the caller is already on its error path.
     */
    private void abortEditor(DiskLruCache.Editor editor) {
        if (editor != null) {
            try {
                editor.abort();
            } catch (IOException ignored) {
                ;
            }

        }
    }

    /**
     * Cacheable only when HeaderUtils finds a cache header and the status is exactly 200, so a 304
     * or 206 is rejected.
     */
    public static boolean isCacheable(HttpResponse response) {
        return HeaderUtils.getCacheHeader(response.getAllHeaders()) == null ? false : response.getStatusLine().getStatusCode() == 200;
    }

    public static final class CacheEntry {
        final String url;
        final String method;
        final long timestamp;
        final String reason;
        final int statusCode;
        final Header[] headers;
        byte[] body;

        /**
         * Parses the layout writeHeader produces, one line per field in the same order. Status and
         * timestamp go through parseInt and parseLong, and the header count goes through readInt.
         */
        CacheEntry(Source source) throws IOException {
            try {
                BufferedSource e = Okio.buffer(source);
                this.url = e.readUtf8LineStrict();
                this.method = e.readUtf8LineStrict();
                this.statusCode = Integer.parseInt(e.readUtf8LineStrict());
                this.timestamp = Long.parseLong(e.readUtf8LineStrict());
                this.reason = e.readUtf8LineStrict();
                int headerSize = HttpResponseCache.readInt(e);
                ArrayList headerList = new ArrayList(headerSize);

                for(int i = 0; i < headerSize; ++i) {
                    String line = e.readUtf8LineStrict();
                    // Searching from index 1 keeps a leading colon from counting as the separator.
                    // Example: "Content-Type: text/html" gives pos 12, name "Content-Type" and
                    // value " text/html", keeping the space writeHeader put after the colon.
                    int pos = line.indexOf(":", 1);
                    if (pos != -1) {
                        headerList.add(new BasicHeader(line.substring(0, pos), line.substring(pos + 1)));
                    } else if (line.startsWith(":")) {
                        headerList.add(new BasicHeader("", line.substring(1)));
                    } else {
                        headerList.add(new BasicHeader("", line));
                    }
                }

                this.headers = (Header[])headerList.toArray(new Header[headerSize]);
            } finally {
                source.close();
            }

        }

        CacheEntry(String url, String method, HttpResponse response) {
            this.url = url;
            this.method = method;
            this.statusCode = response.getStatusLine().getStatusCode();
            this.timestamp = System.currentTimeMillis();
            this.reason = response.getStatusLine().getReasonPhrase();
            this.headers = response.getAllHeaders();
        }

        public Header[] getHeaders(){
            return headers;
        }

        public void readBody(BufferedSource source) throws IOException {
            this.body = source.readByteArray();
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public byte[] getBody() {
            return this.body;
        }

        /**
         * Each field ends with byte 10, a newline. The header count uses writeDecimalLong so
         * readInt can parse it, and each header is written as name, ": ", value.
         */
        public void writeHeader(DiskLruCache.Editor editor) throws IOException {
            BufferedSink sink = Okio.buffer(editor.newSink(0));
            sink.writeUtf8(this.url).writeByte(10);
            sink.writeUtf8(this.method).writeByte(10);
            sink.writeUtf8(String.valueOf(this.statusCode)).writeByte(10);
            sink.writeUtf8(String.valueOf(this.timestamp)).writeByte(10);
            sink.writeUtf8(this.reason).writeByte(10);
            sink.writeDecimalLong((long)this.headers.length).writeByte(10);
            Header[] headerArray = this.headers;
            int count = headerArray.length;

            for(int i = 0; i < count; ++i) {
                Header header = headerArray[i];
                sink.writeUtf8(header.getName()).writeUtf8(": ").writeUtf8(header.getValue()).writeByte(10);
            }

            sink.close();
        }

        public void writeBody(DiskLruCache.Editor editor, byte[] data) throws IOException {
            BufferedSink sink = Okio.buffer(editor.newSink(1));
            sink.write(data);
            sink.close();
        }
    }
}
