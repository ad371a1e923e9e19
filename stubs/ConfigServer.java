/*
 * Stand-in for the app config server, which can't be had here. It serves the app JSON files under
 * stubs/apps/ by their path (http://localhost:8765/apps/NAME.json, by URL or by app id), 404 for a
 * file it lacks, and 401 for a request without the app's API key in the X-Api-Key header.
 * Run from the project folder: java stubs/ConfigServer.java API_KEY
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigServer {

    public static void main(String[] args) throws IOException {
        final String apiKey = args[0];
        final Path root = Paths.get("stubs").toAbsolutePath();
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/apps/", exchange -> {
            final Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = new byte[0];
            int status = 200;
            if (!apiKey.equals(exchange.getRequestHeaders().getFirst("X-Api-Key")))
                status = 401;
            else if (!file.startsWith(root.resolve("apps")) || !Files.isRegularFile(file))
                status = 404;
            else
                body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Config server on http://localhost:8765/apps/");
    }
}
