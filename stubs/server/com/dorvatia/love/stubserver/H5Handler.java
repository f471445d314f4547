package com.dorvatia.love.stubserver;

/**
 * Stand-in server endpoints of the area "H5 pages": the pages under https://m.example/cterm/...
 * (and the other H5 hosts) that the app's browser opens: plain HTML pages with the JS calls that
 * the app's bridge (common/browser/h5) handles. Register pages by host and path
 * ("m.example/cterm/...") and answer a String starting with '<' (sent as text/html).
 */
final class H5Handler {
    private final State state;

    H5Handler(StubServer server) {
        this.state = server.state;
    }
}
