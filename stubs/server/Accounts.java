// Stand-in replacement of the app's chat server, for runs and tests: the account store. Accounts live
// in the embedded H2 database (table user, also reachable through the SQL gateway); captcha codes are
// kept in memory, one latest code per account.
package server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Accounts {
    /** Captcha purposes, the t parameter of /getcaptcha. */
    public static final int LOGIN = 0, REGISTER = 1, RESET = 2;
    static final long RESEND_MS = 60_000, EXPIRE_MS = 5 * 60_000;

    /** One row of table user. */
    public record User(String id, String password, String state, String name, String email) {
        boolean active() { return "1".equals(state); }
    }

    /** The latest code sent for an account; type is LOGIN, REGISTER or RESET; a code validates once. */
    private static final class Captcha {
        final String code;
        final int type;
        final long sentAt = System.currentTimeMillis();
        boolean used;

        Captcha(String code, int type) { this.code = code; this.type = type; }
        boolean fresh() { return System.currentTimeMillis() - sentAt < EXPIRE_MS; }
        boolean live() { return !used && fresh(); }
    }

    private static final AtomicInteger DB_SEQ = new AtomicInteger();
    private final String url = "jdbc:h2:mem:chat" + DB_SEQ.incrementAndGet() + "_" + System.nanoTime()
            + ";DB_CLOSE_DELAY=-1;MODE=MySQL;NON_KEYWORDS=USER,VALUE";
    private final Connection keeper; // keeps the in-memory database alive until close()
    private final Map<String, Captcha> captchas = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Accounts() throws SQLException {
        keeper = DriverManager.getConnection(url);
        try (Statement st = keeper.createStatement()) {
            st.execute("create table user (U_LoginID varchar(64) primary key, U_Password varchar(64) not null,"
                    + " U_StateID varchar(8) default '1' not null, U_Name varchar(128) default '',"
                    + " U_Email varchar(256) default '', U_OSUserName varchar(128) default '',"
                    + " U_OSPwd varchar(128) default '', U_LuntanUserName varchar(128) default '',"
                    + " U_RegTime timestamp default current_timestamp)");
        }
    }

    /** A new connection to the server's database (the caller closes it). */
    public Connection db() throws SQLException {
        return DriverManager.getConnection(url);
    }

    void close() {
        try (Statement st = keeper.createStatement()) { st.execute("shutdown"); } catch (SQLException ignored) { }
    }

    /** The account's row, or null. */
    public User user(String id) throws SQLException {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(
                "select U_LoginID, U_Password, U_StateID, U_Name, U_Email from user where U_LoginID = ?")) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? new User(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)) : null;
            }
        }
    }

    /** True if the account exists, is active and password (MD5(MD5(pw)) hex) matches. */
    public boolean check(String id, String password) throws SQLException {
        User u = user(id);
        return u != null && u.active() && u.password().equalsIgnoreCase(password);
    }

    /** Socket login result: "1" ok, "405" wrong password, "406" no such (active) user, "401" server error. */
    public String login(String id, String password) {
        try {
            User u = user(id);
            if (u == null || !u.active()) return "406";
            return u.password().equalsIgnoreCase(password) ? "1" : "405";
        } catch (SQLException e) {
            ChatServer.log("login: " + e);
            return "401";
        }
    }

    /**
     * Registers the "object" of a register request ({email, password, id, name, os_username, os_pwd,
     * luntan_username}): "1" created, "402" id already registered, "403" e-mail already used,
     * "401" server error or unusable data.
     */
    public synchronized String register(JsonObject o) {
        String id = Json.str(o, "id").trim(), password = Json.str(o, "password").trim().toLowerCase(Locale.ROOT);
        String email = Json.str(o, "email").trim();
        if (id.isEmpty() || password.isEmpty()) return "401";
        try (Connection c = db()) {
            if (user(id) != null) return "402";
            if (!email.isEmpty()) {
                try (PreparedStatement ps = c.prepareStatement("select count(1) from user where lower(U_Email) = lower(?)")) {
                    ps.setString(1, email);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next() && rs.getInt(1) > 0) return "403";
                    }
                }
            }
            try (PreparedStatement ps = c.prepareStatement("insert into user (U_LoginID, U_Password, U_StateID, U_Name,"
                    + " U_Email, U_OSUserName, U_OSPwd, U_LuntanUserName) values (?, ?, '1', ?, ?, ?, ?, ?)")) {
                String[] v = {id, password, Json.str(o, "name"), email, Json.str(o, "os_username"), Json.str(o, "os_pwd"),
                        Json.str(o, "luntan_username")};
                for (int i = 0; i < v.length; i++) ps.setString(i + 1, v[i]);
                ps.executeUpdate();
            }
            ChatServer.log("registered " + id);
            return "1";
        } catch (SQLException e) {
            ChatServer.log("register: " + e);
            return "401";
        }
    }

    public boolean setPassword(String id, String password) throws SQLException {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement("update user set U_Password = ? where U_LoginID = ?")) {
            ps.setString(1, password.trim().toLowerCase(Locale.ROOT));
            ps.setString(2, id);
            return ps.executeUpdate() == 1;
        }
    }

    /**
     * /getcaptcha. type LOGIN: "1" sent, "2" wrong account or password, "4" a login code was sent less
     * than 60 s ago. REGISTER: "1" sent, "2" the account already exists, "4" as above. RESET: "1" sent,
     * "2" no such account, "4" as above. "3" error (bad parameters, database failure).
     */
    public String requestCaptcha(String id, String password, String t) {
        int type;
        try {
            type = Integer.parseInt(t.trim());
        } catch (NumberFormatException e) {
            return "3";
        }
        if (id.isEmpty() || type < LOGIN || type > RESET) return "3";
        try {
            User u = user(id);
            boolean ok = switch (type) {
                case LOGIN -> u != null && u.active() && u.password().equalsIgnoreCase(password);
                case REGISTER -> u == null;
                default -> u != null;
            };
            if (!ok) return "2";
        } catch (SQLException e) {
            ChatServer.log("getcaptcha: " + e);
            return "3";
        }
        synchronized (captchas) {
            Captcha last = captchas.get(id);
            if (last != null && last.type == type && System.currentTimeMillis() - last.sentAt < RESEND_MS) return "4";
            String code = String.valueOf(100000 + random.nextInt(900000));
            captchas.put(id, new Captcha(code, type));
            System.out.println("captcha " + id + " " + code); // stands in for the SMS gateway
            System.out.flush();
        }
        return "1";
    }

    /**
     * /validate: "1" the code matches the account's latest live code (for a login code the password
     * must match the account too), "2" wrong code or password, "3" no live code for the account,
     * "4" error. A code validates once.
     */
    public String validate(String id, String password, String code) {
        synchronized (captchas) {
            Captcha c = captchas.get(id);
            if (c == null || !c.live()) return "3";
            if (!c.code.equals(code.trim())) return "2";
            if (c.type == LOGIN) {
                try {
                    if (!check(id, password)) return "2";
                } catch (SQLException e) {
                    ChatServer.log("validate: " + e);
                    return "4";
                }
            }
            c.used = true;
            return "1";
        }
    }

    /** /forget: sets the new password if code is the account's live reset code; true on success. */
    public boolean reset(String id, String newPassword, String code) {
        synchronized (captchas) {
            Captcha c = captchas.get(id);
            if (c == null || !c.live() || c.type != RESET || !c.code.equals(code.trim()) || newPassword.isBlank()) return false;
            try {
                if (!setPassword(id, newPassword)) return false;
            } catch (SQLException e) {
                ChatServer.log("forget: " + e);
                return false;
            }
            c.used = true;
            ChatServer.log("password reset " + id);
            return true;
        }
    }

    /** The account's latest captcha code unless it has expired, else null. */
    public String captcha(String id) {
        Captcha c = captchas.get(id);
        return c != null && c.fresh() ? c.code : null;
    }
}
