/*
 * A small replacement of the app's push server (not the real one, which can't be had here): a
 * plain Java program on this machine. POST /register takes a form with token, api_id, api_key and
 * api_secret, keeps the registration (printed, and listed for whoever started it in-process) and
 * answers success; a request without a token is refused.
 *
 * Start: java stubs/pushserver/PushServer.java [port]   (port 8765 by default)
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PushServer {

    private final HttpServer server;
    private final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());

    private PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/register", this::register);
    }

    public static PushServer start(int port) throws IOException {
        PushServer pushServer = new PushServer(port);
        pushServer.server.start();
        return pushServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** The registrations taken so far, each with its token, api_id, api_key and api_secret. */
    public List<Map<String, String>> registrations() {
        return registrations;
    }

    private void register(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = "{\"success\":false,\"error\":\"POST only\"}";
        } else {
            Map<String, String> form = parseForm(exchange.getRequestBody());
            String token = form.get("token");
            if (token == null || token.isEmpty()) {
                status = 400;
                answer = "{\"success\":false,\"error\":\"no token\"}";
            } else {
                registrations.add(form);
                System.out.println("registered token=" + token + " api_id=" + form.get("api_id") + " api_key=" + form.get("api_key"));
                status = 200;
                answer = "{\"success\":true}";
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("push server listening on 127.0.0.1:" + port);
    }
}
