/*
 * Replacement for the address server that config.GetAddressInfo asks (it can't be had here): on
 * this machine, at the address of the app's setting R.string.address_server, it answers
 * GET ?location=longitude,latitude with the region name, as plain UTF-8 text, worked out from a
 * small table of boxes around the regions that region.RegionTable names; elsewhere it answers
 * "其他地区".
 */
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class AddressServer {
    /** name, west, east, south, north; the first box that holds the point wins. */
    private static final Object[][] BOXES = {
            {"中国香港澳门台湾", 113.5, 114.5, 22.1, 22.6},
            {"中国香港澳门台湾", 119.3, 122.1, 21.8, 25.4},
            {"新加坡", 103.6, 104.1, 1.15, 1.48},
            {"马来西亚", 99.6, 119.3, 0.8, 7.4},
            {"泰国", 97.3, 105.7, 5.6, 20.5},
            {"菲律宾", 116.9, 126.6, 4.6, 21.2},
            {"阿拉伯联合酋长国迪拜", 51.5, 56.4, 22.6, 26.1},
            {"日本", 122.9, 146.0, 24.0, 45.6},
            {"美国", -125.0, -66.9, 24.5, 49.4},
            {"中国大陆", 73.5, 135.0, 18.0, 53.6},
    };
    private static HttpServer server;

    static String regionOf(double longitude, double latitude) {
        for (Object[] box : BOXES) {
            if (longitude >= (double) box[1] && longitude <= (double) box[2]
                    && latitude >= (double) box[3] && latitude <= (double) box[4]) {
                return (String) box[0];
            }
        }
        return "其他地区";
    }

    /** Starts the server once, at the setting's address. */
    public static synchronized void start(String address) throws IOException {
        if (server != null) return;
        URI uri = URI.create(address);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String location = query == null ? "" : URLDecoder.decode(query.replaceFirst("^location=", ""), "UTF-8");
            String[] point = location.split(",");
            byte[] body;
            int status = 200;
            try {
                body = regionOf(Double.parseDouble(point[0]), Double.parseDouble(point[1])).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                status = 400;
                body = "bad location".getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.setExecutor(null);
        server.start();
    }
}
