// Stand-in for the gate server that the maid app posts to: `java stubs/GateServer.java PORT [PHOTO_DIR]` on 127.0.0.1.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps registered users (name and the password form they were sent) and each accepted gate post. */
public class GateServer {

    public final Map<String, String> users = new ConcurrentHashMap<>();
    public final List<Map<String, String>> posts = new CopyOnWriteArrayList<>();
    public final HttpServer server;
    private final Path photoDir;

    public GateServer(int port, Path photoDir) throws IOException {
        this.photoDir = photoDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new GateServer(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "."));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String name = form.getOrDefault("username", ""), pw = form.getOrDefault("pw", ""), answer;
        if (exchange.getRequestURI().getPath().endsWith("/register")) {
            answer = pw.equals(users.computeIfAbsent(name, n -> pw)) ? "OK" : "User " + name + " is registered with another password";
        } else if (!pw.equals(users.get(name))) {
            answer = "Unknown user or wrong password";
        } else {
            posts.add(form);
            System.out.println(name + " " + form.get("analog1") + " " + form.get("text1"));
            if ("500".equals(form.get("analog1"))) {
                Files.write(photoDir.resolve("photo-" + posts.size() + ".jpg"), Base64.getMimeDecoder().decode(form.get("text2")));
            }
            answer = "OK";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
