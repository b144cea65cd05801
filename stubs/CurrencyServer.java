/*
 * Stand-in for the currency server that CurrencyMIDlet's Load reads (the real one can't be had).
 * Started as: java stubs/CurrencyServer.java PORT RATES-FILE
 * Answers every GET with the rates file as XML: 104 characters that the client skips, then a root
 * element whose children are empty elements with the attributes country, name and value.
 * The rates file holds one currency a line, "CODE=VALUE:COUNTRY", the value in the home currency.
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class CurrencyServer {
    public static void main(String[] args) throws Exception {
        Path rates = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            StringBuilder xml = new StringBuilder(String.format("%-104s", "<?xml version=\"1.0\"?>"));
            xml.append("<currencies>");
            for (String line : Files.readAllLines(rates, StandardCharsets.UTF_8)) {
                int eq = line.indexOf('='), colon = line.indexOf(':');
                if (eq < 0 || colon < eq) continue;
                xml.append("<currency country=\"").append(line.substring(colon + 1).trim())
                   .append("\" name=\"").append(line.substring(0, eq).trim())
                   .append("\" value=\"").append(line.substring(eq + 1, colon).trim()).append("\"/>");
            }
            byte[] body = xml.append("</currencies>").toString().getBytes(StandardCharsets.ISO_8859_1);
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("currency stand-in listening on localhost:" + args[0]);
    }
}
