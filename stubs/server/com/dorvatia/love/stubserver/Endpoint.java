package com.dorvatia.love.stubserver;

/**
 * One HTTP endpoint of the stand-in server: computes the answer to a request from the request and
 * the server's in-memory state. Return an object (sent as JSON with Gson), a String (sent as is:
 * HTML when it starts with '<', else JSON), a byte[], a {@link Res}, or null for 404.
 * Runs while holding the lock of {@link State}, so state changes need no further locking.
 */
public interface Endpoint {
    Object answer(Req req) throws Exception;
}
