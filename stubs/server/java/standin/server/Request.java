package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One parsed request. The query string, an url-encoded form body and the text fields of a
 * multipart/form-data body all go to {@link #params}; multipart parts with a file name go to
 * {@link #files}. All text is UTF-8.
 */
public class Request {

    /** A file part of a multipart body. */
    public record Part(String fileName, String contentType, byte[] bytes) {
    }

    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Part> files = new LinkedHashMap<>();

    private Request(String path) {
        this.path = path;
    }

    /** The named parameter, trimmed, or "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The named parameter as a finite number, or null. */
    public Double doubleParam(String name) {
        try {
            double d = Double.parseDouble(param(name));
            return Double.isFinite(d) ? d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Request parse(HttpExchange exchange) throws IOException {
        Request r = new Request(exchange.getRequestURI().getPath());
        parseForm(exchange.getRequestURI().getRawQuery(), r.params);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase();
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (lower.startsWith("multipart/form-data") && attribute(type, "boundary") != null) {
            // ISO-8859-1 maps every byte to one char and back, so file bytes survive the split.
            r.parseMultipart(new String(body, StandardCharsets.ISO_8859_1), attribute(type, "boundary"));
        }
        return r;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // a stray '%' is kept as typed
        }
    }

    /** The value of {@code name=...} in a header such as Content-Type or Content-Disposition. */
    private static String attribute(String header, String name) {
        if (header == null) return null;
        for (String piece : header.split(";")) {
            String[] kv = piece.trim().split("=", 2);
            if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(name)) return kv[1].trim().replaceAll("^\"|\"$", "");
        }
        return null;
    }

    private void parseMultipart(String body, String boundary) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue; // the preamble and the closing "--"
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String disposition = null, contentType = null;
            for (String line : part.substring(0, split).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) disposition = line.substring(20).trim();
                if (lower.startsWith("content-type:")) contentType = line.substring(13).trim();
            }
            String name = attribute(disposition, "name"), fileName = attribute(disposition, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (name != null && fileName != null) files.put(name, new Part(fileName, contentType, bytes));
            else if (name != null) params.putIfAbsent(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }
}
