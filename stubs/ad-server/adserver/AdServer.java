/*
 * STAND-IN for the ad server behind http://ads.example, for tests and the example only. A JDK
 * HttpServer on 127.0.0.1 answers each ad request with what its starter gave for the zone (the
 * "r" query parameter), and any other path (tracking URLs, images) with what was given for that
 * path; 404 for anything not given. It keeps every request it got. A JUnit rule: it starts before
 * each test and points the JVM's proxy setting at itself, so the library keeps its URL and no run
 * calls an outside host.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;

public final class AdServer extends ExternalResource {
    public static final class Request {
        public final String method;
        // absolute, as a proxy gets it: http://ads.example/...
        public final String uri;
        public final String body;

        Request(String method, String uri, String body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }
    }

    private static final class Answer {
        final int status;
        final String contentType;
        final String[] headers;
        final byte[] body;

        Answer(int status, String contentType, String[] headers, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.headers = headers;
            this.body = body;
        }
    }

    private HttpServer server;
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Override
    protected void after() {
        stop();
    }

    /**
     * What to answer for a zone, or for a path that starts with "/". headers are name, value, ...
     */
    public void answer(String zoneOrPath, int status, String contentType, byte[] body, String... headers) {
        answers.put(zoneOrPath, new Answer(status, contentType, headers, body));
    }

    public void answer(String zoneOrPath, int status, String contentType, String body, String... headers) {
        answer(zoneOrPath, status, contentType, body.getBytes(StandardCharsets.UTF_8), headers);
    }

    /**
     * Waits up to five seconds for a request whose URI holds the text, and returns it, or null.
     */
    public Request await(String uriPart) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (Request request : requests) {
                if (request.uri.contains(uriPart)) {
                    return request;
                }
            }
        }
        return null;
    }

    /**
     * Stops listening, before the test ends where the test calls it.
     */
    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(exchange.getRequestMethod(), uri.toString(), body));

        String key = uri.getPath();
        if (key.isEmpty() || key.equals("/")) {
            key = "";
            for (String pair : (uri.getRawQuery() == null ? "" : uri.getRawQuery()).split("&")) {
                if (pair.startsWith("r=")) {
                    key = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
                }
            }
        }
        Answer answer = answers.getOrDefault(key, new Answer(404, "text/plain", new String[0], new byte[0]));

        if (answer.contentType != null) {
            exchange.getResponseHeaders().add("Content-Type", answer.contentType);
        }
        for (int i = 0; i + 1 < answer.headers.length; i += 2) {
            exchange.getResponseHeaders().add(answer.headers[i], answer.headers[i + 1]);
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }
}
