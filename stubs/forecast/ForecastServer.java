package forecast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the forecast server, which can't be had here. It answers WeatherApi's
 * GET ?zip=&date= with its header x-api-key the way the app reads it: yyMMdd, the zip, then
 * Base64(gzip(pollen text)) ':' Base64(gzip(weather text)), built from forecasts.txt beside this
 * file. A missing or wrong key gets 403, an unknown zip 404.
 * On its own: java stubs/forecast/ForecastServer.java [port] [key] [data file]
 */
public final class ForecastServer {
    /** Weather text columns: hour h's temperature at 5h, then maximum, minimum, rain, wind. */
    private static final int MAX = 240, MIN = 245, RAIN = 262, WIND = 272, LENGTH = 274;

    private final HttpServer server;
    private final String key;
    private final Map<String, String[]> forecasts = new HashMap<>();

    private ForecastServer(int port, String key, Path data) throws IOException {
        this.key = key;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (line.startsWith("#") || fields.length < 2) continue;
            if (fields.length != 30) throw new IOException("forecast of " + fields[0] + " needs 30 fields");
            String weather = weatherText(Arrays.copyOfRange(fields, 2, 30));
            forecasts.put(fields[0], new String[] {fields[1], weather});
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public static ForecastServer start(int port, String key, Path data) throws IOException {
        return new ForecastServer(port, key, data);
    }

    public void stop() {
        server.stop(0);
    }

    /** 24 hourly temperatures, maximum, minimum, rain chance and wind, right-aligned in place. */
    private static String weatherText(String[] values) throws IOException {
        char[] text = new char[LENGTH];
        Arrays.fill(text, ' ');
        for (int hour = 0; hour < 24; hour++) put(text, 5 * hour, 4, values[hour]);
        put(text, MAX, 4, values[24]);
        put(text, MIN, 4, values[25]);
        put(text, RAIN, 2, values[26]);
        put(text, WIND, 2, values[27]);
        return new String(text);
    }

    private static void put(char[] text, int start, int width, String value) throws IOException {
        if (value.length() > width) throw new IOException(value + " is wider than " + width);
        value.getChars(0, value.length(), text, start + width - value.length());
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String date = query.getOrDefault("date", "");
        String[] forecast = forecasts.get(query.get("zip"));

        if (!key.equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
            send(exchange, 403, "wrong key");
        } else if (!date.matches("\\d{6}")) {
            send(exchange, 400, "date is yyMMdd");
        } else if (forecast == null) {
            send(exchange, 404, "no forecast for this zip");
        } else {
            send(exchange, 200, date + query.get("zip") + packed(forecast[0]) + ":" + packed(forecast[1]));
        }
    }

    /** Base64(gzip(text)), as each half of an answer is sent. */
    public static String packed(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        String key = args.length > 1 ? args[1] : "pollenradar-local-key";
        Path data = Path.of(args.length > 2 ? args[2] : "stubs/forecast/forecasts.txt");
        start(port, key, data);
        System.out.println("forecast stand-in on http://localhost:" + port + "/forecast");
    }
}
