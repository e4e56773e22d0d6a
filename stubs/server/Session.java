// Stand-in replacement of the app's chat server, for runs and tests: one JSON-over-TCP link with the app.
// Requests are JSON objects, normally followed by "\0\r\n"; some are sent with no terminator, so a
// request is taken to be one complete (brace-matched) JSON object and anything between objects is
// skipped. Replies and pushes are one message per line: {"cmd":"name",...}`|`\n
package server;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class Session implements Runnable {
    /** The end marker after every server message: backtick, pipe, backtick. */
    public static final String END = "`|`";
    private static final int MAX_REQUEST = 8 * 1024 * 1024;

    private final ChatServer server;
    private final Socket socket;
    private final InputStream in;
    private final Writer out;
    /** The account this link is logged in as, or null; changed only by ChatServer.bind/unbind. */
    volatile String account;

    Session(ChatServer server, Socket socket, InputStream in) throws IOException {
        this.server = server;
        this.socket = socket;
        this.in = in;
        this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
    }

    public String account() { return account; }

    public boolean isOpen() { return !socket.isClosed(); }

    @Override
    public void run() {
        try (Reader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            int depth = 0, c;
            boolean inString = false, escaped = false;
            while ((c = r.read()) != -1) {
                char ch = (char) c;
                if (depth == 0 && ch != '{') continue; // terminators, blank lines, stray bytes
                sb.append(ch);
                if (inString) {
                    if (escaped) escaped = false;
                    else if (ch == '\\') escaped = true;
                    else if (ch == '"') inString = false;
                } else if (ch == '"') {
                    inString = true;
                } else if (ch == '{') {
                    depth++;
                } else if (ch == '}' && --depth == 0) {
                    server.dispatch(this, sb.toString());
                    sb.setLength(0);
                }
                if (sb.length() > MAX_REQUEST) {
                    ChatServer.log("request too long, dropped");
                    sb.setLength(0);
                    depth = 0;
                    inString = escaped = false;
                }
            }
        } catch (IOException e) {
            // connection reset or closed by stop()
        } finally {
            close();
            server.closed(this);
        }
    }

    /** Sends one message; false (and the link closed) if it could not be written. */
    public synchronized boolean send(JsonObject msg) {
        String text = Json.wire(msg);
        try {
            out.write(text);
            out.write(END);
            out.write('\n');
            out.flush();
            ChatServer.log("-> " + (account == null ? socket.getPort() : account) + " " + abbreviate(text));
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    public void close() { ChatServer.closeQuietly(socket); }

    static String abbreviate(String s) { return s.length() > 300 ? s.substring(0, 300) + "..." : s; }
}
