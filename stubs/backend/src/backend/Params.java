// Stand-in for the app's backend, used only for tests and local runs: reads a request's parameters.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parameters of one request, from its query string and its body in any of the app's three
 * encodings: form fields; one form field {@code data} holding a JSON object of all parameters;
 * multipart with a {@code data} field and one file part.
 */
final class Params {
    final Map<String, String> values = new HashMap<>();
    /** The file part of a multipart request, or null. */
    String fileName;
    byte[] file;

    String get(String key) {
        return values.getOrDefault(key, "");
    }

    /** A whole number, or {@code def} when it is none. */
    int number(String key, int def) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The part of the list that start and limit (20 when not sent) ask for. */
    <T> List<T> page(List<T> all) {
        int start = Math.min(Math.max(0, number("start", 0)), all.size());
        return new ArrayList<>(all.subList(start, (int) Math.min(all.size(), (long) start + Math.max(0, number("limit", 20)))));
    }

    /** The signed-in user sending the request. */
    String user() {
        return get("client_user_id");
    }

    static Params read(HttpExchange ex) throws IOException {
        Params p = new Params();
        p.form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        int b = type.indexOf("boundary=");
        if (type.toLowerCase().startsWith("multipart/") && b > 0) {
            p.multipart(body, type.substring(b + 9).split(";")[0].trim().replace("\"", ""));
        } else {
            p.form(new String(body, StandardCharsets.UTF_8));
        }
        return p;
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    /** The app leaves some GET values unencoded: keep those as they came. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void put(String key, String value) {
        if (!key.equals("data") || !value.trim().startsWith("{")) {
            values.put(key, value);
            return;
        }
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(value).getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            values.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break; // past the closing delimiter
            while (start < next && body[start] != '\n') start++;
            start++; // the part begins after the delimiter's line
            int end = next;
            if (end > start && body[end - 1] == '\n') end--;
            if (end > start && body[end - 1] == '\r') end--;
            int h = indexOf(body, new byte[] {'\r', '\n', '\r', '\n'}, start), skip = 4;
            if (h < 0 || h > end) {
                h = indexOf(body, new byte[] {'\n', '\n'}, start);
                skip = 2;
            }
            if (h >= start && h <= end) {
                String headers = new String(body, start, h - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, Math.min(h + skip, end), end);
                String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
                if (fileName != null) {
                    this.fileName = fileName;
                    file = content;
                } else if (name != null) {
                    put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + name + "=\"?([^\";\\r\\n]*)").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
