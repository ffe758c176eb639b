// Stand-in for the app's own server and for the speed-test servers, which can't be had here: one
// JDK-only program that answers on this machine for every host name in stubs/server/hosts, over
// HTTPS on port 443 (the app's *.example hosts) and HTTP on ports 80 and 8080 (the speed tests).
// It keeps accounts (accounts.txt), uploads (as files), the Vision gallery and its comments, and
// serves announcements.txt and updatecheckerpro.txt; lists go out as JSON arrays.
//
// Start: java stubs/server/StandInServer.java          (from the project folder; ports below 1024
//                                                        need root)
// At its first start it makes a self-signed certificate for the host names with keytool, in
// target/standin/; `--certificate` makes only that and exits.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final Path HOME = Paths.get("stubs/server");
    static final Path DATA = Paths.get(System.getProperty("standin.dir", "target/standin"));
    static final String PASSWORD = "changeit";

    static class Upload {
        final int id;
        final String owner;
        final boolean vision;

        Upload(int id, String owner, boolean vision) {
            this.id = id;
            this.owner = owner;
            this.vision = vision;
        }

        String link() {
            return "https://uploads.example/images/" + id + ".jpg";
        }

        /** The Vision page a comment hangs on. */
        String mask() {
            return "http://app-host.example/vision/" + id;
        }
    }

    static final List<Upload> uploads = new ArrayList<>();
    static final Map<String, List<String[]>> comments = new HashMap<>();
    static final AtomicInteger nextId = new AtomicInteger(1);

    public static void main(String[] args) throws Exception {
        certificate();
        if (args.length > 0 && args[0].equals("--certificate")) {
            return;
        }
        Files.createDirectories(DATA.resolve("uploads"));
        InetAddress local = InetAddress.getLoopbackAddress();

        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", StandInServer::app);
        https.start();
        for (int port : new int[]{80, 8080}) {
            HttpServer http = HttpServer.create(new InetSocketAddress(local, port), 0);
            http.createContext("/", StandInServer::speedTest);
            http.start();
        }
        System.out.println("StandInServer: HTTPS on 443, HTTP on 80 and 8080");
    }

    /** The self-signed certificate for every host name, and a trust store holding it. */
    static void certificate() throws Exception {
        Path keys = DATA.resolve("standin.p12");
        Path trust = DATA.resolve("standin-trust.p12");
        if (Files.exists(keys) && Files.exists(trust)) {
            return;
        }
        Files.createDirectories(DATA);
        Files.deleteIfExists(keys);
        Files.deleteIfExists(trust);
        StringBuilder names = new StringBuilder("dns:localhost");
        for (String line : Files.readAllLines(HOME.resolve("hosts"))) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && !line.startsWith("#") && !parts[1].equals("localhost")) {
                names.append(",dns:").append(parts[1]);
            }
        }
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Path cert = DATA.resolve("standin.cer");
        run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=ScreenSync stand-in", "-ext", "SAN=" + names,
                "-storetype", "PKCS12", "-keystore", keys.toString(), "-storepass", PASSWORD);
        run(keytool, "-exportcert", "-alias", "standin", "-keystore", keys.toString(),
                "-storepass", PASSWORD, "-file", cert.toString());
        run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert.toString(),
                "-storetype", "PKCS12", "-keystore", trust.toString(), "-storepass", PASSWORD);
    }

    static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("failed: " + String.join(" ", command));
        }
    }

    static SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DATA.resolve("standin.p12").toFile())) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        for (String source : new String[]{body, query}) {
            if (source == null || source.isEmpty()) {
                continue;
            }
            for (String pair : source.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void text(HttpExchange exchange, String body) throws IOException {
        reply(exchange, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static String json(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    static boolean account(String username, String password) throws IOException {
        for (String line : Files.readAllLines(HOME.resolve("accounts.txt"))) {
            String[] parts = line.split("\t");
            if (!line.startsWith("#") && parts.length == 2 && parts[0].equals(username) && parts[1].equals(password)) {
                return true;
            }
        }
        return false;
    }

    static synchronized void app(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                Path file = DATA.resolve("uploads").resolve(Paths.get(path).getFileName());
                if (Files.exists(file)) {
                    reply(exchange, 200, "image/jpeg", Files.readAllBytes(file));
                } else {
                    reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (path.endsWith(".txt")) {
                Path file = HOME.resolve(Paths.get(path).getFileName());
                reply(exchange, Files.exists(file) ? 200 : 404, "text/plain; charset=utf-8",
                        Files.exists(file) ? Files.readAllBytes(file) : new byte[0]);
                return;
            }
            Map<String, String> form = form(exchange);
            switch (path) {
                case "/android/androidlogin.php":
                    text(exchange, account(form.get("username"), form.get("password")) ? "success" : "failure");
                    break;
                case "/appupload.php": {
                    Upload upload = new Upload(nextId.getAndIncrement(), form.getOrDefault("username", "uploader"),
                            "1".equals(form.get("vision")));
                    byte[] image = Base64.getMimeDecoder().decode(form.getOrDefault("image", ""));
                    Files.write(DATA.resolve("uploads").resolve(upload.id + ".jpg"), image);
                    uploads.add(upload);
                    text(exchange, upload.link());
                    break;
                }
                case "/android/androidgallery.php": {
                    StringBuilder list = new StringBuilder("[");
                    for (Upload upload : uploads) {
                        if (upload.owner.equals(form.get("username"))) {
                            list.append(list.length() > 1 ? "," : "").append("{\"link\":").append(json(upload.link()))
                                    .append(",\"mask\":").append(json(upload.link())).append("}");
                        }
                    }
                    text(exchange, list.append("]").toString());
                    break;
                }
                case "/android/androidgallerydelete.php": {
                    Upload found = null;
                    for (Upload upload : uploads) {
                        if (upload.link().equals(form.get("link")) && upload.owner.equals(form.get("username"))) {
                            found = upload;
                        }
                    }
                    if (found == null) {
                        text(exchange, "Record not found");
                    } else {
                        uploads.remove(found);
                        Files.deleteIfExists(DATA.resolve("uploads").resolve(found.id + ".jpg"));
                        text(exchange, "Record deleted successfully");
                    }
                    break;
                }
                case "/android/androidvisiongallery.php": {
                    StringBuilder list = new StringBuilder("[");
                    for (Upload upload : uploads) {
                        if (upload.vision) {
                            list.append(list.length() > 1 ? "," : "").append("{\"link\":").append(json(upload.link()))
                                    .append(",\"mask\":").append(json(upload.mask())).append("}");
                        }
                    }
                    text(exchange, list.append("]").toString());
                    break;
                }
                case "/comment-add.php": {
                    String page = form.getOrDefault("p1", "").replace("http://", "https://");
                    comments.computeIfAbsent(page, k -> new ArrayList<>()).add(new String[]{
                            form.getOrDefault("name", ""), form.getOrDefault("comment", ""),
                            new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())});
                    text(exchange, "Comment added");
                    break;
                }
                case "/android/androidcomment-list.php": {
                    String page = form.getOrDefault("p1", "").replace("http://", "https://");
                    StringBuilder list = new StringBuilder("[");
                    for (String[] comment : comments.getOrDefault(page, new ArrayList<>())) {
                        list.append(list.length() > 1 ? "," : "").append("{\"name\":").append(json(comment[0]))
                                .append(",\"comment\":").append(json(comment[1]))
                                .append(",\"date\":").append(json(comment[2])).append("}");
                    }
                    text(exchange, list.append("]").toString());
                    break;
                }
                default:
                    reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A speed-test upload: the body is read to the end and its size answered. */
    static void speedTest(HttpExchange exchange) throws IOException {
        long size = 0;
        byte[] buffer = new byte[65536];
        try (InputStream in = exchange.getRequestBody()) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                size += n;
            }
        }
        text(exchange, "size=" + size);
    }
}
