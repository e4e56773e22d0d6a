// Stand-in replacement of the app's chat server, for runs and tests (the real server is not shipped).
// One program, two ports:
//   JSON port (default 20026): the app's JSON-over-TCP link (see Session) and, on the same port, the
//       HTTP GET endpoints /getcaptcha, /validate, /reg, /forget (see WebApi); the first bytes of a
//       connection tell which ("GET " / "POST" means HTTP).
//       The app update files (version.xml and the apk) are served there too (see UpdateCommands).
//   SQL port (default 20007): the HTTP SQL gateway (see SqlGateway).
//   Media port (default 20027): the relay of voice and video calls' binary links (see CallCommands).
// State: accounts in an embedded H2 database (Accounts), the live link of each logged-in account, and
// per-account pending pushes that unRead delivers. Socket commands are handlers in a map from cmd name
// (see command(...)); AccountCommands installs login, logout, alive, unRead and register;
// ContactCommands the friend, group and herd lists (FList, GList, MGList, QList) and createQ; FriendCommands
// the requests and changes of the management screens.
//
// Run: java -cp <classes>:h2.jar:gson.jar server.ChatServer [jsonPort [sqlPort [bindAddress [mediaPort]]]]
// Prints "ready <jsonPort> <sqlPort> <mediaPort>" and, for every captcha sent, "captcha <account> <code>" to stdout.
package server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class ChatServer {
    /** Handles one socket request; replies, if any, go through session.send or deliver. */
    public interface Command {
        void handle(Session session, JsonObject request) throws Exception;
    }

    public static final int DEFAULT_JSON_PORT = 20026, DEFAULT_SQL_PORT = 20007, DEFAULT_MEDIA_PORT = 20027;
    static volatile boolean verbose = !Boolean.getBoolean("chat.quiet");

    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final Map<String, Session> online = new HashMap<>();            // guarded by this
    private final Map<String, List<JsonObject>> pending = new HashMap<>(); // guarded by this
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "chat-server");
        t.setDaemon(true);
        return t;
    });
    private final Accounts accounts;
    private final UpdateCommands updates = new UpdateCommands();
    private final WebApi web;
    private final SqlGateway sql;
    private final ServerSocket jsonSocket, sqlSocket, mediaSocket;
    private volatile boolean running = true;

    private ChatServer(InetAddress bind, int jsonPort, int sqlPort, int mediaPort) throws IOException {
        try {
            accounts = new Accounts();
        } catch (SQLException e) {
            throw new IOException("cannot create the database", e);
        }
        web = new WebApi(accounts);
        web.raw.add(updates);
        sql = new SqlGateway(accounts);
        AccountCommands.install(this);
        TraceCommands.install(this, web);
        ContactCommands.install(this);
        FriendCommands.install(this);
        ChatCommands.install(this);
        FaceCommands.install(this);
        CallCommands calls = CallCommands.install(this);
        ServerSocket js = null, ss = null;
        try {
            js = listen(bind, jsonPort);
            ss = listen(bind, sqlPort);
            mediaSocket = listen(bind, mediaPort);
        } catch (IOException e) {
            if (js != null) closeQuietly(js);
            if (ss != null) closeQuietly(ss);
            accounts.close();
            throw e;
        }
        jsonSocket = js;
        sqlSocket = ss;
        pool.execute(() -> acceptLoop(mediaSocket, calls::relay));
        pool.execute(() -> acceptLoop(jsonSocket, this::serveJsonPort));
        pool.execute(() -> acceptLoop(sqlSocket, s -> {
            s.setSoTimeout(30_000);
            sql.serve(s.getInputStream(), s.getOutputStream());
        }));
    }

    /** Starts the listeners on 127.0.0.1; a port of 0 picks a free one. */
    public static ChatServer start(int jsonPort, int sqlPort, int mediaPort) throws IOException {
        return new ChatServer(InetAddress.getLoopbackAddress(), jsonPort, sqlPort, mediaPort);
    }

    public static void main(String[] args) throws Exception {
        int jsonPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_JSON_PORT;
        int sqlPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_SQL_PORT;
        InetAddress bind = args.length > 2 ? InetAddress.getByName(args[2]) : InetAddress.getLoopbackAddress();
        int mediaPort = args.length > 3 ? Integer.parseInt(args[3]) : DEFAULT_MEDIA_PORT;
        ChatServer server = new ChatServer(bind, jsonPort, sqlPort, mediaPort);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("ready " + server.jsonPort() + " " + server.sqlPort() + " " + server.mediaPort());
        System.out.flush();
        Thread.currentThread().join(); // until killed
    }

    public int jsonPort() { return jsonSocket.getLocalPort(); }

    public int sqlPort() { return sqlSocket.getLocalPort(); }

    public int mediaPort() { return mediaSocket.getLocalPort(); }

    /** The latest captcha code sent for account (null if none or expired); the SMS gateway is not rebuilt. */
    public String captcha(String account) {
        return accounts.captcha(account);
    }

    public Accounts accounts() { return accounts; }

    /** The app update release (version.xml and the apk) the HTTP side serves. */
    public UpdateCommands updates() { return updates; }
    WebApi web() { return web; }

    public void stop() {
        if (!running) return;
        running = false;
        closeQuietly(jsonSocket);
        closeQuietly(sqlSocket);
        closeQuietly(mediaSocket);
        for (Session s : sessions) s.close();
        pool.shutdownNow();
        accounts.close();
    }

    // ---- socket commands ---------------------------------------------------------------------------

    /** Adds or replaces the handler of a socket cmd. */
    public void command(String cmd, Command handler) {
        commands.put(cmd, handler);
    }

    /** Adds or replaces an HTTP route of the JSON port: it returns {status, content type, body} (see WebApi). */
    public void route(String path, Function<Http, String[]> handler) {
        web.route(path, handler);
    }

    void dispatch(Session session, String text) {
        JsonObject req = Json.parse(text);
        String cmd = Json.str(req, "cmd");
        log("<- " + (session.account == null ? "?" : session.account) + " " + Session.abbreviate(text));
        Command handler = commands.get(cmd);
        if (handler == null) {
            log(req == null ? "not a JSON object, ignored" : "unknown cmd '" + cmd + "', ignored");
            return;
        }
        try {
            handler.handle(session, req);
        } catch (Exception e) {
            log("cmd " + cmd + " failed: " + e);
        }
    }

    // ---- online accounts and pending pushes --------------------------------------------------------

    /** The live link of a logged-in account, or null. */
    public synchronized Session online(String account) {
        Session s = online.get(account);
        return s != null && s.isOpen() ? s : null;
    }

    /**
     * Logs session in as account. False if another open link is logged in as that account (the app
     * sends logout before login to clear a stale one).
     */
    public synchronized boolean bind(Session session, String account) {
        Session current = online.get(account);
        if (current != null && current != session && current.isOpen()) return false;
        if (session.account != null && !session.account.equals(account)) online.remove(session.account, session);
        online.put(account, session);
        session.account = account;
        return true;
    }

    /** Logs account out of whichever link it is bound to. */
    public synchronized void unbind(String account) {
        Session s = online.remove(account);
        if (s != null && account.equals(s.account)) s.account = null;
    }

    synchronized void closed(Session session) {
        sessions.remove(session);
        if (session.account != null) online.remove(session.account, session);
    }

    /**
     * Pushes msg ({"cmd":..., ...}) to the account's live link if it is online, else keeps it for the
     * account's next unRead. True if it was written to a live link.
     */
    public boolean deliver(String account, JsonObject msg) {
        Session s = online(account);
        if (s != null && s.send(msg)) return true;
        synchronized (this) {
            pending.computeIfAbsent(account, k -> new ArrayList<>()).add(msg);
        }
        log("pending for " + account + ": " + Session.abbreviate(msg.toString()));
        return false;
    }

    public boolean deliver(String account, String json) {
        JsonObject msg = Json.parse(json);
        if (msg == null) throw new IllegalArgumentException("not a JSON object: " + json);
        return deliver(account, msg);
    }

    /** Removes and returns the account's pending pushes, oldest first. */
    public synchronized List<JsonObject> takePending(String account) {
        List<JsonObject> list = pending.remove(account);
        return list == null ? List.of() : list;
    }

    public synchronized int pendingCount(String account) {
        return pending.getOrDefault(account, List.of()).size();
    }

    // ---- listeners ---------------------------------------------------------------------------------

    private interface Connection {
        void serve(Socket socket) throws IOException;
    }

    private static ServerSocket listen(InetAddress bind, int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(bind, port));
        return ss;
    }

    private void acceptLoop(ServerSocket ss, Connection handler) {
        while (running && !ss.isClosed()) {
            try {
                Socket socket = ss.accept();
                pool.execute(() -> {
                    try {
                        handler.serve(socket);
                    } catch (IOException | RuntimeException e) {
                        if (running) log("connection error: " + e);
                    } finally {
                        closeQuietly(socket);
                    }
                });
            } catch (IOException e) {
                if (running) log("accept failed: " + e);
            }
        }
    }

    /** JSON port: HTTP if the connection starts with "GET " or "POST", else a JSON link. */
    private void serveJsonPort(Socket socket) throws IOException {
        socket.setTcpNoDelay(true);
        PushbackInputStream in = new PushbackInputStream(socket.getInputStream(), 4);
        byte[] head = new byte[4];
        int n = 0, r;
        while (n < 4 && (r = in.read(head, n, 4 - n)) > 0) n += r;
        if (n > 0) in.unread(head, 0, n);
        String start = new String(head, 0, n, StandardCharsets.ISO_8859_1);
        if (start.equals("GET ") || start.equals("POST")) {
            socket.setSoTimeout(30_000);
            web.serve(in, socket.getOutputStream());
            return;
        }
        Session session = new Session(this, socket, in);
        sessions.add(session);
        session.run(); // until the link closes
    }

    static void closeQuietly(AutoCloseable c) {
        try { c.close(); } catch (Exception ignored) { }
    }

    static void log(String line) {
        if (verbose) System.err.println("[chat-server] " + line);
    }
}
