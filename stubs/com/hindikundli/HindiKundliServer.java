/*
 * Stand-in for the hindikundli.com website, which the app scrapes for its rashifal pages and which cannot be
 * reached here: a small HTTP server on 127.0.0.1. GET /rashifal/PERIOD/RASHI-rashifal.asp answers a page whose
 * title and div.lg-content hold that rashi's rashifal for that period, written from the path; any other path is 404.
 * The app reaches it unchanged through the JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=port()).
 */
package com.hindikundli;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HindiKundliServer {
    static final List<String> PERIODS = Arrays.asList("dainik", "saptahik", "masik", "varshik");
    static final List<String> RASHIS = Arrays.asList("mesh", "vrishabh", "mithun", "kark", "singh", "kanya",
            "tula", "vrischik", "dhanu", "makar", "kumbh", "meen");
    static final Pattern PAGE = Pattern.compile("/rashifal/(\\w+)/(\\w+)-rashifal\\.asp");

    private final HttpServer server;

    /** Starts serving on 127.0.0.1 at the given port, 0 for any free one. */
    public HindiKundliServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Matcher page = PAGE.matcher(exchange.getRequestURI().getPath());
        int status = 404;
        String html = "<html><head><title>404 Not Found</title></head><body>Not Found</body></html>";
        if (page.matches() && PERIODS.contains(page.group(1)) && RASHIS.contains(page.group(2))) {
            status = 200;
            html = rashifalPage(page.group(2), page.group(1));
        }
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String rashifalPage(String rashi, String period) {
        String title = rashi + " " + period + " rashifal";
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + "<div class=\"lg-content\"><img src=\"/img/rashi/" + rashi + ".png\">"
                + "<p>" + title + ": the " + period + " rashifal of " + rashi + " rashi.</p></div></body></html>";
    }
}
