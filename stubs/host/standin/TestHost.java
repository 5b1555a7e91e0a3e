package standin;

import java.io.IOException;

/**
 * For tests: brings up both stand-ins for one test (call from the test's @Before, inside the
 * Robolectric sandbox) and takes them down again (@After). start() gives a fresh vault server,
 * points the app's vault.api.url at it, installs the keystore stand-in and empties it, as on a
 * fresh device.
 */
public final class TestHost {

    private static VaultServer server;

    private TestHost() {
    }

    public static VaultServer start() throws IOException {
        stop();
        AndroidKeyStoreProvider.install();
        AndroidKeyStoreProvider.reset();
        server = new VaultServer();
        server.start();
        System.setProperty("vault.api.url", server.baseUrl());
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty("vault.api.url");
    }
}
