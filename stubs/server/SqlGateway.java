// Stand-in replacement of the app's chat server, for runs and tests: the HTTP SQL gateway (second port).
//   GET /t   -> {"time":"<server millis>"}
//   POST /   body {"time":"<from /t>","data":"<Base64(AES/ECB/PKCS5Padding(request, key=MD5(time)))>"},
//            request {"cmd":"executeQ","data":"<SQL>","columns":"...","type":"app_query"}
//            -> body Base64({"status":"1000","rows":[["v",...],...]}) or Base64({"status":"1001","msg":"..."})
// The SQL runs on the server's H2 database, whose table user is the account store.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;

final class SqlGateway {
    private final Accounts accounts;

    SqlGateway(Accounts accounts) {
        this.accounts = accounts;
    }

    void serve(InputStream in, OutputStream out) throws IOException {
        Http req = Http.read(in);
        if (req == null) return;
        if (req.method.equals("GET") && req.path.equals("/t")) {
            Http.reply(out, 200, Http.JSON, Json.of("time", System.currentTimeMillis()).toString());
        } else if (req.method.equals("POST")) {
            JsonObject result = execute(req.bodyText());
            ChatServer.log("sql -> " + Session.abbreviate(result.toString()));
            String body = Base64.getEncoder().encodeToString(result.toString().getBytes(StandardCharsets.UTF_8));
            Http.reply(out, 200, Http.TEXT, body);
        } else {
            Http.reply(out, 404, Http.TEXT, "not found");
        }
    }

    /** Decrypts and runs one posted request. */
    JsonObject execute(String postBody) {
        JsonObject outer = Json.parse(postBody.trim());
        if (outer == null) return error("body is not a JSON object");
        JsonObject request;
        try {
            request = Json.parse(decrypt(Json.str(outer, "time"), Json.str(outer, "data")));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return error("cannot decrypt data: " + e.getMessage());
        }
        if (request == null) return error("decrypted data is not a JSON object");
        if (!Json.str(request, "cmd").equals("executeQ")) return error("unknown cmd " + Json.str(request, "cmd"));
        String sql = Json.str(request, "data");
        ChatServer.log("sql <- " + sql);
        try (Connection c = accounts.db(); Statement st = c.createStatement()) {
            JsonArray rows = new JsonArray();
            if (st.execute(sql)) {
                try (ResultSet rs = st.getResultSet()) {
                    int n = rs.getMetaData().getColumnCount();
                    while (rs.next()) {
                        JsonArray row = new JsonArray();
                        for (int i = 1; i <= n; i++) row.add(rs.getString(i));
                        rows.add(row);
                    }
                }
                return Json.of("status", "1000", "rows", rows);
            }
            return Json.of("status", "1000", "rows", rows, "count", st.getUpdateCount());
        } catch (SQLException e) {
            return error(e.getMessage());
        }
    }

    private static JsonObject error(String msg) {
        return Json.of("status", "1001", "msg", msg == null ? "error" : msg);
    }

    /** The AES key shared with the app: the 16 bytes of MD5(time string). */
    static SecretKeySpec key(String time) throws GeneralSecurityException {
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(time.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    static String decrypt(String time, String base64) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(time));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** The app side of the scheme (Utils.encryptData4SQLPost), for tests and tools. */
    static String encrypt(String time, String data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(time));
        String enc = Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        return Json.of("time", time, "data", enc).toString();
    }
}
