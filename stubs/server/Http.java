// Stand-in replacement of the app's chat server, for runs and tests: a minimal HTTP/1.1 request reader
// and response writer (one request per connection, Connection: close), used by both ports. The request line
// is read as UTF-8 text, then its path and query are percent-decoded (as UTF-8).
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Http {
    private static final int MAX_HEAD = 64 * 1024, MAX_BODY = 16 * 1024 * 1024;

    public final String method, path;
    public final Map<String, String> query = new HashMap<>(), headers = new HashMap<>();
    public final byte[] body;

    private Http(String method, String path, byte[] body) {
        this.method = method;
        this.path = path;
        this.body = body;
    }

    public String param(String name) { return query.getOrDefault(name, ""); }

    public String bodyText() { return new String(body, StandardCharsets.UTF_8); }

    /** Reads one request; null if the stream does not hold a well-formed one. */
    public static Http read(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c, newlines = 0;
        while (newlines < 2 && (c = in.read()) != -1) {
            if (c == '\n') newlines++;
            else if (c != '\r') newlines = 0;
            head.write(c);
            if (head.size() > MAX_HEAD) return null;
        }
        String[] lines = head.toString(StandardCharsets.UTF_8).split("\r?\n");
        String[] first = lines[0].split(" ");
        if (first.length < 2) return null;
        Map<String, String> h = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) h.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
        }
        byte[] body = new byte[0];
        if (h.getOrDefault("transfer-encoding", "").toLowerCase(Locale.ROOT).contains("chunked")) {
            body = readChunked(in);
        } else if (h.containsKey("content-length")) {
            int n = Integer.parseInt(h.get("content-length"));
            if (n < 0 || n > MAX_BODY) return null;
            body = in.readNBytes(n);
        }
        String target = first[1];
        int q = target.indexOf('?');
        Http r = new Http(first[0].toUpperCase(Locale.ROOT), decode(q < 0 ? target : target.substring(0, q)), body);
        r.headers.putAll(h);
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                r.query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return r;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            String size = line(in);
            int semi = size.indexOf(';');
            int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
            if (n == 0 || out.size() + n > MAX_BODY) break;
            out.write(in.readNBytes(n));
            line(in);
        }
        return out.toByteArray();
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') sb.append((char) c);
        return sb.toString();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Writes a complete response with Content-Length and Connection: close. */
    public static void reply(OutputStream out, int status, String contentType, String body) throws IOException {
        reply(out, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(OutputStream out, int status, String contentType, byte[] b) throws IOException {
        String reason = status == 200 ? "OK" : status == 400 ? "Bad Request" : status == 404 ? "Not Found" : "Error";
        String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + contentType
                + "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(b);
        out.flush();
    }

    public static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";
}
