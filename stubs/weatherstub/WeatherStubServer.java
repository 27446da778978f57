// Stand-in for the weather feed and location search that the settings screen calls (outside
// servers that can't be had here). Plain Java, loopback only: it answers both requests from
// places.csv by real lookup, search by name and weather of the nearest place. Start it with
//   java stubs/weatherstub/WeatherStubServer.java [port]
// and point the app at http://127.0.0.1:<port> (see README).
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class WeatherStubServer {

    private final List<String[]> places = new ArrayList<String[]>();
    private final HttpServer server;

    public WeatherStubServer(File placesFile, int port) throws IOException {
        for (String line : Files.readAllLines(placesFile.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && line.trim().length() > 0) {
                places.add(line.split(";"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/feed/search.ashx", exchange -> answer(exchange, search(parameter(exchange, "query"))));
        server.createContext("/feed/weather.ashx", exchange -> answer(exchange, weather(parameter(exchange, "q"))));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    String search(String query) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><search_api>");
        String wanted = query == null ? "" : query.replace('+', ' ').trim().toLowerCase(Locale.ROOT);
        for (String[] p : places) {
            if (wanted.length() > 0 && p[0].toLowerCase(Locale.ROOT).startsWith(wanted)) {
                xml.append("<result><areaName>").append(p[0]).append("</areaName><country>").append(p[1])
                        .append("</country><region>").append(p[2]).append("</region><latitude>").append(p[3])
                        .append("</latitude><longitude>").append(p[4]).append("</longitude></result>");
            }
        }
        return xml.append("</search_api>").toString();
    }

    String weather(String q) {
        String[] nearest = null;
        try {
            String[] position = q.split(",");
            double lat = Double.parseDouble(position[0]);
            double lon = Double.parseDouble(position[1]);
            double best = Double.MAX_VALUE;
            for (String[] p : places) {
                double dLat = Double.parseDouble(p[3]) - lat;
                double dLon = (Double.parseDouble(p[4]) - lon) * Math.cos(Math.toRadians(lat));
                double distance = dLat * dLat + dLon * dLon;
                if (distance < best) {
                    best = distance;
                    nearest = p;
                }
            }
        } catch (RuntimeException e) {
            nearest = null;
        }
        if (nearest == null) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><error><msg>Unable to find any matching weather location"
                    + "</msg></error></data>";
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><request><type>LatLon</type><query>Lat " + q
                + "</query></request><current_condition><temp_C>" + nearest[5] + "</temp_C><pressure>" + nearest[6]
                + "</pressure></current_condition></data>";
    }

    private static String parameter(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8");
                }
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        File data = new File("stubs/weatherstub/places.csv");
        WeatherStubServer stub = new WeatherStubServer(data, port);
        System.out.println("Weather stand-in on http://127.0.0.1:" + stub.port());
    }
}
