package com.ds.sm.testing;

import com.google.gson.Gson;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

/**
 * Starts the backend stand-in ({@code stubs/backend}, built into {@code target/backend-classes})
 * as its own JVM once per test JVM, waits for its ports 81, 80 and 443, and stops it at exit.
 * Used by tests and the start class only.
 */
public final class StubBackend {
    private static final File BASE = new File(System.getProperty("basedir", System.getProperty("user.dir")));
    private static final File MAILBOX = new File(BASE, "target/stub-mailbox.txt");
    /** A system property, so the server starts once per JVM even when several class loaders load this class. */
    private static final String STARTED = "stub.backend.started";

    private StubBackend() {
    }

    public static synchronized void start() {
        // A failed start never sets the property, so a later call tries again from the beginning.
        if (System.getProperty(STARTED) != null) return;
        File log = new File(BASE, "target/stub-backend.log");
        try {
            // This is checked before launching because the wait below only probes ports: an old
            // server still on 81 would pass it in place of the new process.
            if (accepts(81)) throw new IllegalStateException("port 81 is already in use: is another backend stand-in running?");
            String gson = Gson.class.getResource("Gson.class").toString(); // jar:file:/.../gson.jar!/com/google/gson/Gson.class
            // Gson must come from a jar. This strips the leading "jar:" (4 characters) and
            // everything from "!/", leaving the jar's file URI for the child's class path.
            gson = new File(URI.create(gson.substring(4, gson.indexOf("!/")))).getPath();
            // The file is cleared on each start, so mailbox() only returns lines from this run.
            Files.deleteIfExists(MAILBOX.toPath());
            // The child resolves host names through stubs/hosts, and its output and errors both go
            // to the log file.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-Djdk.net.hosts.file=" + new File(BASE, "stubs/hosts"),
                    "-cp", new File(BASE, "target/backend-classes") + File.pathSeparator + gson,
                    "backend.Backend", "mailbox=" + MAILBOX)
                    .directory(BASE).redirectErrorStream(true).redirectOutput(log).start();
            // Shutdown hooks run on normal exit, not when the JVM is killed.
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            // This one budget is shared by all three ports, so the total wait is 30 s, not 30 s
            // per port.
            int waits = 300; // 30 s
            for (int port : new int[] {81, 80, 443}) {
                while (!accepts(port)) {
                    // A child that has exited will never open the port, so waiting stops at once.
                    if (!p.isAlive() || --waits < 0) {
                        p.destroy();
                        throw new IllegalStateException("the backend stand-in did not open port " + port + " within 30 s; see " + log);
                    }
                    Thread.sleep(100);
                }
            }
            System.setProperty(STARTED, "true");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot start the backend stand-in; see " + log, e);
        }
    }

    /** The lines "mailed" so far by the stand-in, each {@code <email> <cwid> <code>}. */
    public static List<String> mailbox() throws IOException {
        // The file does not exist until the first mail, and that counts as no lines.
        return MAILBOX.exists() ? Files.readAllLines(MAILBOX.toPath()) : List.of();
    }

    /** Makes the stand-in answer the next {@code times} requests to {@code action} (such as "sns1/shareImageList") with 500. */
    public static void failNext(String action, int times) throws IOException {
        fail("action=" + action + "&times=" + times);
    }

    /** Makes the stand-in close the next {@code times} requests to {@code action} with no answer, as a network failure does. */
    public static void dropNext(String action, int times) throws IOException {
        fail("action=" + action + "&times=" + times + "&drop=1");
    }

    private static void fail(String query) throws IOException {
        // This goes over TLS to port 81 by host name, so this JVM must resolve that name and
        // accept the server's certificate.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "https://api.sportsapp.example:81/stub/fail?" + query).openConnection();
        if (c.getResponseCode() != 200) throw new IOException("the stand-in refused /stub/fail: " + c.getResponseCode());
        c.disconnect();
    }

    private static boolean accepts(int port) {
        try (Socket s = new Socket()) {
            // A 200 ms timeout keeps each probe short next to the 100 ms poll.
            s.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
