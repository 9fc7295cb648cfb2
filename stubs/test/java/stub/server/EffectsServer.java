// Stand-in for the app's effects download server: a tiny static file server (JDK
// com.sun.net.httpserver) on the loopback address that serves the files of one folder by name,
// e.g. GET /<key>.zip. The app's base_url string resource (http://localhost:8765/) names it.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class EffectsServer {
    public static final int DEFAULT_PORT = 8765;

    private EffectsServer() {
    }

    /** Serves the files of folder on the loopback address at port (0: any free port); started. */
    public static HttpServer start(File folder, int port) throws IOException {
        final File root = folder.getAbsoluteFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                serve(root, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void serve(File root, HttpExchange exchange) throws IOException {
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        String name = exchange.getRequestURI().getPath();
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        // Only plain file names directly in the folder.
        File file = new File(root, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals("..")
                || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type",
                name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
        // A positive length makes the server send it as Content-Length; 0 would mean chunked.
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Usage: EffectsServer FOLDER [PORT]; serves until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: EffectsServer FOLDER [PORT]");
            System.exit(2);
        }
        File folder = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        HttpServer server = start(folder, port);
        System.out.println("Serving " + folder.getAbsolutePath() + " on http://localhost:"
                + server.getAddress().getPort() + "/");
    }
}
