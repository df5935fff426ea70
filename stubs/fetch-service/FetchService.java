// Stand-in for the app's fetch service (https://*.example/.../fetch.php and the files beside it), for local runs and tests.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Map;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Usage: java stubs/fetch-service/FetchService.java <dataDir> [port]
 *
 * GET .../fetch.php with header "class: KPSession" (etc.) answers <dataDir>/KPSession.json, read
 * on each request; a missing header is 400, a class without a file 404. Any other GET path is
 * served as the file at that path under <dataDir>, 404 when absent. TLS uses stub.p12 next to this
 * file (password "changeit"), or the keystore named by -Dfetchservice.keystore.
 */
public class FetchService {

    private static final Pattern CLASS_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static final Map<String, String> TYPES = Map.of(
            "json", "application/json; charset=utf-8",
            "html", "text/html; charset=utf-8",
            "htm", "text/html; charset=utf-8",
            "txt", "text/plain; charset=utf-8",
            "css", "text/css; charset=utf-8",
            "js", "application/javascript; charset=utf-8",
            "png", "image/png",
            "jpg", "image/jpeg",
            "jpeg", "image/jpeg",
            "gif", "image/gif");

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java FetchService.java <dataDir> [port]");
            System.exit(2);
        }
        Path dataDir = Path.of(args[0]).toAbsolutePath().normalize();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystorePath())));
        server.createContext("/", exchange -> handle(exchange, dataDir));
        server.start();
        System.out.println("FetchService listening on https://127.0.0.1:" + port + "/ serving " + dataDir);
    }

    private static Path keystorePath() throws Exception {
        String given = System.getProperty("fetchservice.keystore");
        if (given != null) {
            return Path.of(given);
        }
        // Source-launch mode: the code source is this .java file, so the keystore is its sibling.
        Path source = Path.of(FetchService.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        return source.resolveSibling("stub.p12");
    }

    private static SSLContext sslContext(Path keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange, Path dataDir) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain; charset=utf-8", "method not allowed\n");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("fetch.php")) {
                String recordClass = exchange.getRequestHeaders().getFirst("class");
                if (recordClass == null || recordClass.isBlank()) {
                    send(exchange, 400, "text/plain; charset=utf-8", "missing class header\n");
                    return;
                }
                if (!CLASS_NAME.matcher(recordClass).matches()) {
                    send(exchange, 400, "text/plain; charset=utf-8", "bad class header\n");
                    return;
                }
                Path file = dataDir.resolve(recordClass + ".json");
                if (!Files.isRegularFile(file)) {
                    send(exchange, 404, "text/plain; charset=utf-8", "unknown class " + recordClass + "\n");
                    return;
                }
                send(exchange, 200, TYPES.get("json"), Files.readAllBytes(file));
                return;
            }
            Path file = dataDir.resolve(path.replaceFirst("^/+", "")).normalize();
            if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found\n");
                return;
            }
            send(exchange, 200, contentType(file), Files.readAllBytes(file));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain; charset=utf-8", "error\n");
            } catch (IOException ignored) {
                // the response had already started
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        return TYPES.getOrDefault(ext, "application/octet-stream");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
