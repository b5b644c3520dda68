package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * Starts stubs/server/StubServer.java, the stand-in for the app's outside servers, for tests: in
 * its own JVM (Robolectric's Conscrypt provider would break a JDK TLS server in this one), once per
 * test JVM, and it stops when this JVM ends (its standard input closes).
 */
public final class StubServerHarness {
    public static synchronized void start() throws IOException {
        // Kept in the system properties, since each Robolectric sandbox has its own copy of this
        // class; the reference also keeps the server's standard input open.
        if (System.getProperties().get("stub.server") != null) return;
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "stubs/server/StubServer.java", "stdin").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("StubServer on")) System.out.println(line);
        if (line == null) throw new IOException("StubServer did not start");
        Thread echo = new Thread(() -> out.lines().forEach(System.out::println));
        echo.setDaemon(true);
        echo.start();
        System.getProperties().put("stub.server", server);
    }

    /** Runs the main looper, where AsyncTask callbacks arrive, until done holds (60 s at most). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
