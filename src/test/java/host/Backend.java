package host;

import static org.junit.Assert.assertTrue;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * Test helper: surefire's run listener (pom.xml) starts the backend stand-in (stubs/server) on a free local
 * port before the first test and points the app at it through host.server, so each job's test runs against
 * it, as the app does; await() lets the main looper run until the server's answer has arrived.
 */
public class Backend extends RunListener {

    private static Process server;
    private static volatile long lastAnswer; // the server prints a line once it has answered

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("host.server") != null) return;
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/server/BackendServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.contains("listening")) break;
        }
        new Thread(() -> out.lines().forEach(l -> lastAnswer = System.currentTimeMillis())).start();
        System.setProperty("host.server", "http://127.0.0.1:" + port);
    }

    /** The answers to a test's last requests land before the next test sets up, not while it does. */
    @Override
    public void testFinished(Description description) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() - lastAnswer < 300 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Override
    public void testRunFinished(org.junit.runner.Result result) {
        if (server != null) server.destroy();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads), 30 s at most. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
