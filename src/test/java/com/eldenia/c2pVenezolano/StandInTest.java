package com.eldenia.c2pVenezolano;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** A test of the app against the stand-in server, started afresh for each test, on a device that has an id. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        AppDriver.setDeviceId();
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
