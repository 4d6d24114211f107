/*
 * Stand-in for the web hosts the app calls, which can't be had here: appstore.example,
 * update.example and feedback.example (Store) and the passport hosts (Passport). Runs in a JVM of
 * its own on 127.0.0.1 ports 80 (HTTP) and 443 (HTTPS, target/standin.p12) and answers by the
 * Host header, over the data in stubs/server/standin/web.json (or the file given as argument).
 * Start: scripts/standins.sh; the tests start it through standin.StandIns with --test.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves every request through one handler on both servers, choosing the answer by the Host header
 * (port stripped) and the path. Paths under /img/ give generated images on any host, hosts
 * starting with passport. go to Passport, and the rest go to Store along with the Range header.
 * Parameters come from the query and then from a form-encoded body, so a body value wins on a
 * shared name. A null answer becomes a 404, and an exception becomes a 500 carrying its text. An
 * empty body goes out with length -1, meaning no body. A path's hash sets its image colour.
 */
public class WebStandIn {

    private static final char[] KEY_PASSWORD = "standin".toCharArray();

    /** One answer: status, content type, body and, for a ranged answer, its Content-Range. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String contentRange;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JSONObject json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        boolean test = Arrays.asList(args).contains("--test");
        String file = args.length > 0 && !args[args.length - 1].startsWith("--")
                ? args[args.length - 1] : "stubs/server/standin/web.json";
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        final Store store = new Store(data);
        final Passport passport = new Passport(data, test);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange, store, passport);
            }
        };
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext("target/standin.p12")));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", handler);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("WebStandIn on 127.0.0.1:80 and :443, data " + file + (test ? ", test mode" : ""));
    }

    private static SSLContext sslContext(String keyStore) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, KEY_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange, Store store, Passport passport) {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            System.out.println(exchange.getRequestMethod() + " " + host + path + " " + params.keySet());
            Reply reply;
            if (path.startsWith("/img/")) {
                reply = image(path);
            } else if (host.startsWith("passport.")) {
                reply = passport.answer(path, params);
            } else {
                reply = store.answer(host, path, params, exchange.getRequestHeaders().getFirst("Range"));
            }
            if (reply == null) {
                reply = new Reply(404, "text/plain", ("no " + host + path).getBytes(StandardCharsets.UTF_8));
            }
            send(exchange, reply);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
            } catch (IOException ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.contentRange != null) {
            exchange.getResponseHeaders().set("Content-Range", reply.contentRange);
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The query's parameters, then a form body's. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("x-www-form-urlencoded")) {
            parse(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String encoded, Map<String, String> params) throws IOException {
        if (encoded == null) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** A solid PNG for logos, screenshots and avatars, its colour taken from its name. */
    private static Reply image(String path) throws IOException {
        boolean wide = path.contains("shot");
        BufferedImage image = new BufferedImage(wide ? 320 : 96, wide ? 180 : 96, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(path.hashCode() & 0xffffff));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        return new Reply(200, "image/png", encode(image, "png"));
    }

    static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
