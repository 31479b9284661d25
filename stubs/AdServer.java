// A plain stand-in for the ad server, on 127.0.0.1 only: java stubs/AdServer.java PORT RESPONSE_FILE
// It prints each request and answers with the response file, read anew at each request: the
// status on the first line, then "Name: value" headers, an empty line, and the body.
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class AdServer {

    public static void main(String[] args) throws Exception {
        Path responseFile = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " User-Agent: " + exchange.getRequestHeaders().getFirst("User-Agent") + "\n" + body);
            List<String> lines = Files.readAllLines(responseFile);
            int blank = lines.indexOf("");
            if (blank < 0)
                blank = lines.size();
            for (String header : lines.subList(1, blank)) {
                int colon = header.indexOf(':');
                exchange.getResponseHeaders().add(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
            byte[] ad = String.join("\n", lines.subList(Math.min(blank + 1, lines.size()), lines.size())).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(lines.get(0).trim()), ad.length == 0 ? -1 : ad.length);
            exchange.getResponseBody().write(ad);
            exchange.close();
        });
        server.start();
        System.out.println("Ad server stand-in on " + server.getAddress());
    }
}
