// Stand-in for the report server that LOCAL_BASE points at. The real one renders each report from
// its own database and is not rebuilt here: this one answers a GET for any path with "cheyenne" in
// it with the file <folder>/<cddid>.xml, and 404 when there is no such file.
// Run: java stubs/reportserver/ReportServer.java [port] [folder]  (10080 and stubs/reportserver/reports)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ReportServer {

    public static void main(String... args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 10080;
        final Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/reportserver/reports");
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            final Path file = reportFile(exchange, folder);
            if (file != null && Files.isRegularFile(file)) {
                final byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", "text/xml");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        System.out.println("Report server stand-in on http://localhost:" + port + "/, reports from " + folder);
    }

    private static Path reportFile(final HttpExchange exchange, final Path folder) {
        final String query = exchange.getRequestURI().getRawQuery();
        if (!exchange.getRequestURI().getPath().contains("cheyenne") || query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith("cddid=")) {
                return folder.resolve(URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8) + ".xml");
            }
        }
        return null;
    }
}
