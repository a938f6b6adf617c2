package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in servers for tests: the base of HKEServer and DorberioServer. An HTTP server on a free
 * loopback port that answers each POSTed JSON object with a JSON object, or 404 where the path is
 * not one it serves.
 */
public abstract class StandInServer implements AutoCloseable {

    private final HttpServer server;

    protected StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The address of path on this server.
     */
    public String url(String path) {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + path;
    }

    /**
     * The answer to body sent to path, or null where the path is unknown.
     */
    protected abstract JSONObject answer(String path, Headers headers, JSONObject body) throws Exception;

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] reply = new byte[0];
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject answer = answer(exchange.getRequestURI().getPath(), exchange.getRequestHeaders(),
                    new JSONObject(text));
            if (answer == null) {
                status = 404;
            } else {
                reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
