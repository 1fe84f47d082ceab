package com.ralvodor.busattence;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Tests against the stand-in server: one fresh server a class, listening again after each test. */
public abstract class ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.server.stop();
    }

    @After
    public void serverUp() throws Exception {
        AppTestSupport.server.restart();
    }
}
