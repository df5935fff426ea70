package com.evnedex.globaltourism.TKD1610;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Runs the fetch-service stand-in (stubs/fetch-service/FetchService.java) once per JVM on
 * 127.0.0.1:443 over a fresh data folder under target/, and lets tests write what it serves.
 * The app reaches it through surefire's -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore.
 *
 * Robolectric may load this class in more than one class loader, so the running instance is
 * recorded in a system property (shared by the whole JVM) rather than in a static field.
 */
public final class StubService {

    private static final String DATA_DIR_PROPERTY = "stubservice.dataDir";
    private static final int PORT = 443;
    /** Start-up wait in 100 ms polls (a count, not the clock: Robolectric may fake the clock). */
    private static final int START_POLLS = 600;

    private StubService() {}

    /** Starts the stand-in if this JVM has not yet; returns its data folder. */
    public static Path start() {
        // Each class loader has its own copy of this class, but the JVM has one Properties object,
        // so locking on it serialises start-up across loaders.
        synchronized (System.getProperties()) {
            String running = System.getProperty(DATA_DIR_PROPERTY);
            if (running != null) {
                return Paths.get(running);
            }
            // This JVM has started nothing yet, so whatever answers on the port is another process
            // and would serve other data.
            if (accepts()) {
                throw new IllegalStateException("Port " + PORT + " on 127.0.0.1 is already in use (is a FetchService"
                        + " from the start command still running?). Stop it before running the tests.");
            }
            Path stubDir = projectDir().resolve("stubs/fetch-service");
            try {
                Path target = Files.createDirectories(projectDir().resolve("target"));
                // A fresh folder per JVM keeps one run's stored files out of the next run.
                Path dataDir = Files.createTempDirectory(target, "fetch-service-data-");
                // The log sits beside the data folder rather than in it, so clear() never deletes
                // it and it is never served.
                Path log = dataDir.resolveSibling(dataDir.getFileName() + ".log");
                // Uses the tests' own Java installation. Passing a .java file runs it as a
                // single-file source program.
                String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
                Process process = new ProcessBuilder(java, stubDir.resolve("FetchService.java").toString(),
                        dataDir.toString(), String.valueOf(PORT))
                        .redirectErrorStream(true)
                        .redirectOutput(log.toFile())
                        .start();
                // Kills the child when the JVM exits, so port 443 is free for the next run.
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                // Waits at least 600 × 100 ms, about a minute. A child that exits ends the wait at
                // once, and its log goes into the message.
                for (int polls = 0; !accepts(); polls++) {
                    if (!process.isAlive() || polls > START_POLLS) {
                        process.destroy();
                        throw new IllegalStateException("FetchService did not start on port " + PORT + ":\n"
                                + new String(Files.readAllBytes(log), StandardCharsets.UTF_8));
                    }
                    Thread.sleep(100);
                }
                // Set only once the port answers. After a failed start the property stays unset,
                // so the next call tries again.
                System.setProperty(DATA_DIR_PROPERTY, dataDir.toString());
                return dataDir;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }

    /** Stores the records the service answers for {@code recordClass}, e.g. put("KPSession", "[...]"). */
    public static void put(String recordClass, String jsonArray) {
        putFile(recordClass + ".json", jsonArray.getBytes(StandardCharsets.UTF_8));
    }

    /** Stores a file served at https://<any stub host>/<path>, e.g. an image or an html page. */
    public static void putFile(String path, byte[] data) {
        // Leading slashes are stripped because resolving an absolute path like "/img/a.png" would
        // replace the data folder instead of landing inside it.
        Path file = start().resolve(path.replaceFirst("^/+", ""));
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Removes everything stored, so every class answers an error status and every file 404. */
    public static void clear() {
        Path dataDir = start();
        try (Stream<Path> files = Files.walk(dataDir)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted. The data folder itself is kept.
            files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(dataDir)).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Replaces what is stored with the sample data folder shipped in stubs/fetch-service/data. */
    public static void putSamples() {
        clear();
        Path samples = projectDir().resolve("stubs/fetch-service/data");
        try (Stream<Path> files = Files.walk(samples)) {
            // The cast lets a plain for loop consume the stream, so readAllBytes can throw
            // IOException, which a forEach lambda could not.
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Windows separators become slashes, matching the path form putFile takes.
                putFile(samples.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean accepts() {
        try (Socket socket = new Socket()) {
            // Any failure, whether refused or past the 200 ms timeout, counts as not listening.
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The project folder: from surefire's hosts-file setting (.../stubs/fetch-service/hosts), else user.dir. */
    private static Path projectDir() {
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts != null) {
            // Three parents up from stubs/fetch-service/hosts is the project folder.
            return Paths.get(hosts).toAbsolutePath().getParent().getParent().getParent();
        }
        return Paths.get(System.getProperty("user.dir"));
    }
}
