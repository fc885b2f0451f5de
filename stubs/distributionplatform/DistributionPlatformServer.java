/*
 * Stand-in for the distribution platform's server: a small HTTP server on this machine that takes
 * problem reports at POST /report_a_problem (form fields email, description, project_id and the
 * optional ticket_id). It accepts a report that has email, description and project_id, keeps and
 * prints it; it refuses any other with status 400 and the error text as the body.
 * Alone: java -cp target/classes distributionplatform.DistributionPlatformServer [port]
 */
package distributionplatform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DistributionPlatformServer {

    private static final String[] REQUIRED = {"email", "description", "project_id"};

    /** The reports accepted, in order, each as its form fields. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** Starts serving on the loopback address; port 0 takes a free port. */
    public DistributionPlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/report_a_problem", this::reportAProblem);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void reportAProblem(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        String error = "POST".equals(exchange.getRequestMethod()) ? null : "Only POST is accepted.";
        for (String name : REQUIRED) {
            if (error == null && fields.getOrDefault(name, "").trim().isEmpty()) {
                error = "The report has no " + name + ".";
            }
        }
        if (error == null) {
            reports.add(fields);
            System.out.println("Report accepted: " + fields);
        } else {
            System.out.println("Report refused: " + error);
        }
        byte[] answer = (error == null ? "OK" : error).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(error == null ? 200 : 400, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        DistributionPlatformServer server = new DistributionPlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 8719);
        System.out.println("Distribution platform stand-in at " + server.url());
    }
}
