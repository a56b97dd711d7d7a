// A stand-in for the SDK's ad server, which cannot be had here: not the real server, only enough of it
// to let an app run the SDK. It answers the ad request in the Common answer format that
// ZYAGCommonApiCommonAdapter reads, and answers every other request (video, landing page, trackers)
// with 200 and a log line. Run: java stubs/AdServerStandIn.java <port> <slot>...
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class AdServerStandIn {
    private static final String AD_PATH = "/ADSServer/app/v1/getPlatformShowAD";
    private static final String[] EVENTS = {"impress", "click", "download_start", "download_complete", "install_start", "install_complete"};

    public static void main(String[] args) throws IOException {
        List<String> slots = Arrays.asList(args).subList(1, args.length);
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = "";
            if (exchange.getRequestMethod().equals("POST") && exchange.getRequestURI().getPath().equals(AD_PATH)) {
                String symbol = formField(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "symbol");
                body = slots.contains(symbol) ? videoAd("http://" + exchange.getRequestHeaders().getFirst("Host") + "/", symbol)
                        : "{\"code\":1,\"msg\":" + quote("no ad for slot " + symbol) + "}";
            } else {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + exchange.getRequestHeaders().getFirst("User-Agent"));
            }
            send(exchange, body);
        });
        server.start();
        System.out.println("ad server stand-in on port " + args[0] + " for slots " + slots);
    }

    private static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String videoAd(String base, String symbol) {
        String slot = URLEncoder.encode(symbol, StandardCharsets.UTF_8);
        StringBuilder monitor = new StringBuilder();
        for (String event : EVENTS) {
            monitor.append(monitor.length() == 0 ? "" : ",").append(quote(event + "_urls"))
                    .append(":[").append(quote(base + "track/" + event + "/" + slot)).append("]");
        }
        return "{\"code\":0,\"msg\":\"\",\"ad\":[{\"video\":{\"videourl\":" + quote(base + "video/" + slot + ".mp4") + "},"
                + "\"landingurl\":" + quote(base + "landing/" + slot) + "}],\"monitor\":{" + monitor + "}}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
