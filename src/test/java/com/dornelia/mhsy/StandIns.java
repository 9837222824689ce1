package com.dornelia.mhsy;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;
import com.rensara.sdk.pay.gp.IabHelper;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the stand-in server (started as a separate process when nothing listens on port
 * 80 yet, stopped when the JVM ends), its request log, the Play billing stand-in, and a wait that
 * keeps the main looper running.
 */
public final class StandIns {
    /**
     * The server writes every request here; tests read it back through serverLog.
     */
    public static final File LOG = new File("target/stand-in-server.log");
    private static Process server;

    private StandIns() {
    }

    public static synchronized void startServer() throws Exception {
        // An already running server is reused, and its log is left as it is.
        if (listening()) {
            return;
        }
        LOG.delete();
        // Runs the server as a single Java source file, given the log path, the TLS keystore and
        // its password.
        server = new ProcessBuilder("java", "stubs/server/StandInServer.java", LOG.getPath(),
                "target/tls/server.p12", "changeit").inheritIO().start();
        // The server process is destroyed when the JVM ends.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Gives up after 60 seconds, or at once if the process has died.
        long end = System.currentTimeMillis() + 60000;
        while (!listening()) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                throw new IllegalStateException("stand-in server did not start");
            }
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        // Any failure to connect to port 80 on loopback means not listening yet.
        try (Socket s = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String serverLog() throws Exception {
        // A log that does not exist yet reads as empty.
        return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** A test's own request to the stand-in server, for setting up what a job needs. */
    public static String post(String url, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // Having output makes this a POST of the form.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The last value the server log shows after the given text, e.g. a code it sent by SMS. */
    public static String lastLogged(String before) throws Exception {
        String log = serverLog();
        int at = log.lastIndexOf(before);
        // The value runs up to the next whitespace; e.g. "code=4821 sent" with "code=" gives
        // "4821". null when the text was never logged.
        return at < 0 ? null : log.substring(at + before.length()).split("\\s")[0];
    }

    /** Installs the Play billing stand-in as the service that binds to Google Play's action. */
    public static PlayBillingStandIn installPlayBilling() {
        PlayBillingStandIn billing = new PlayBillingStandIn();
        Intent bind = new Intent(IabHelper.BIND_ACTION).setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        return billing;
    }

    /**
     * Runs the main looper, with the clock moving as real time does, until the condition holds
     * (network answers come back on it; the SDK's own looper threads wait on that clock).
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds of real time, whatever the looper's clock says.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Moves the looper clock 20 ms and runs what is due. Together with the real 20 ms
            // sleep below, the clock keeps pace with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static void waitForMessage(final String message) throws Exception {
        waitFor(message, new Callable<Boolean>() {
            public Boolean call() {
                synchronized (UnityPlayer.sentMessages) {
                    for (String m : UnityPlayer.sentMessages) {
                        // Any message containing the text counts, not only an exact match.
                        if (m.contains(message)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }
}
