package com.dorvatia.love;

import com.dorvatia.love.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the tests whose jobs reach the app's servers: starts the stand-in server
 * (stubs/server) with fresh state before the class's tests and stops it after them. The app's
 * hosts reach it through surefire's argLine (jdk.net.hosts.file, javax.net.ssl.trustStore).
 */
public abstract class WithStandInServer {

    /** The running stand-in; its {@code state} holds the users, tokens and balances. */
    protected static StubServer server;

    @BeforeClass
    public static void startStandInServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopStandInServer() {
        StubServer.stop();
        server = null;
    }
}
