package com.quaneto.shreejibulionnew;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;

import backend.BackendServer;

/**
 * Runs the app in Robolectric against the backend stand-in, which starts once on a free port and
 * goes back to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase extends Host {
    static final BackendServer server = new BackendServer(Paths.get("stubs/server/seed.json"), Paths.get("target/outbox"));

    static {
        try {
            System.setProperty("api.url", "http://127.0.0.1:" + server.start(0));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Before
    public void resetServer() throws IOException {
        server.load();
    }
}
