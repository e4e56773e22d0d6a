// Stand-in replacement of the app's chat server, for runs and tests: one-to-one chat (ChatActivity).
//   sendMsg  {"fromU","toUs":[id...],"msg","time","type","uri"} -> every id gets
//            {"cmd":"msg","msgs":[fromU,msg,time,type,uri]} (kept for its unRead while offline); the
//            sender gets {"cmd":"sendMsg","toUs":[result,id,...]}: "1" delivered or kept, "406" no such
//            account, "401" the link is not logged in as fromU.
//            The group chats send the same request with another target key; each other member gets the
//            push (kept for unRead while offline, which regroups Hmsg/Gmsg) and the sender
//            {"cmd":"sendMsg",<answer key>:[result,id,...]}, or [code,target] when refused:
//            toHerd "<qid>"        herd members: {"cmd":"Hmsg","Herd":qname,"msgs":[...]}; answer toHerd,
//                                  "406" no such herd or fromU is not in it
//            toG [groupid,name]    the friends in fromU's friend group: {"cmd":"Gmsg","Groupid","Group",
//                                  "grouptype":"g","msgs"}; answer toG, "406" fromU has no such group
//            toWG/toMG [gid,root_id,grank,name]  the members of the work ("wg") / managed ("mg") group, of
//                                  its whole tree for a top group (grank 1): Gmsg with grouptype wg/mg;
//                                  answer toG (ZuChatActivity reads it there for every kind), "406"
//                                  fromU is not in the tree, "412" a top group and fromU's permission is
//                                  not 1 or 2 (the rule ZuChatActivity applies before sending)
//            toA ["toA"]           the course chat: everyone in fromU's managed-group trees:
//                                  {"cmd":"Amsg","msgs"}; answer toA
//   autoplay {"id","fid","auto":"0|1"} -> {"cmd":"autoplay","result":"1"} and the setting is kept
//            (autoplay(id, fid)); "401" if the link is not logged in as id
// HTTP on the JSON port:
//   POST /app/upload.php?action=file&type=img|voice|file..., multipart part "uploadfile" with a
//        URL-encoded filename -> plain "1" stored as <type>/<filename>, "0" no file part; with a
//        lujing (attendance photos) FaceCommands keeps it
//   GET  /app/src/<type>/<name> -> the stored bytes, 404 if none
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ChatCommands {
    private ChatCommands() {}

    /** Uploaded files by "type/name". */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    /** Voice auto-play settings by "id/fid". */
    static final Map<String, String> AUTOPLAY = new ConcurrentHashMap<>();

    static void install(ChatServer server) {
        Accounts accounts = server.accounts();

        server.command("sendMsg", (s, req) -> {
            JsonElement to = req.get("toUs");
            String from = Json.str(req, "fromU");
            JsonArray tuple = new JsonArray();
            tuple.add(from);
            for (String k : new String[]{"msg", "time", "type", "uri"}) tuple.add(Json.str(req, k));
            if (to == null || !to.isJsonArray()) {
                groupMsg(server, s, req, from, tuple);
                return;
            }
            JsonArray result = new JsonArray();
            for (JsonElement e : to.getAsJsonArray()) {
                String id = e.getAsString();
                String r = !from.equals(s.account()) ? "401" : accounts.user(id) == null ? "406" : "1";
                if (r.equals("1")) server.deliver(id, Json.msg("msg", "msgs", tuple.deepCopy()));
                result.add(r);
                result.add(id);
            }
            s.send(Json.msg("sendMsg", "toUs", result));
        });

        server.command("autoplay", (s, req) -> {
            String id = Json.str(req, "id");
            boolean ok = id.equals(s.account());
            if (ok) AUTOPLAY.put(id + "/" + Json.str(req, "fid"), Json.str(req, "auto"));
            s.send(Json.msg("autoplay", "result", ok ? "1" : "401"));
        });

        server.web().route("/app/upload.php", r -> {
            if (!r.param("lujing").isEmpty()) return FaceCommands.upload(server.accounts(), r);
            String name = upload(r);
            ChatServer.log("upload " + r.param("type") + "/" + name);
            return new String[]{"200", Http.TEXT, name == null ? "0" : "1"};
        });

        server.web().raw.add((r, out) -> {
            if (!r.path.startsWith("/app/src/")) return false;
            byte[] b = FILES.get(r.path.substring("/app/src/".length()));
            if (b == null) Http.reply(out, 404, Http.TEXT, "not found");
            else Http.reply(out, 200, "application/octet-stream", b);
            return true;
        });
    }

    /** sendMsg to a herd, a friend, work or managed group, or the course chat (see the top). */
    private static void groupMsg(ChatServer server, Session s, JsonObject req, String from, JsonArray tuple) throws SQLException {
        String key, target, refused = null;
        List<String> to;
        JsonObject push;
        if (req.has("toHerd")) {
            key = "toHerd";
            target = Json.str(req, "toHerd");
            List<String> name = column(server, "select qname from herd h where qid = ? and exists (select 1 from herd_member m where m.qid = h.qid and m.account = ?)", target, from);
            to = column(server, "select account from herd_member where qid = ? and account <> ?", target, from);
            push = Json.msg("Hmsg", "Herd", name.isEmpty() ? "" : name.get(0), "msgs", tuple);
            if (name.isEmpty()) refused = "406";
        } else if (req.has("toG")) {
            key = "toG";
            target = req.getAsJsonArray("toG").get(0).getAsString();
            List<String> name = column(server, "select gname from friend_group where groupid = ? and owner = ?", target, from);
            to = column(server, "select friend from friendship where groupid = ? and owner = ?", target, from);
            push = Json.msg("Gmsg", "Groupid", target, "Group", name.isEmpty() ? "" : name.get(0), "grouptype", "g", "msgs", tuple);
            if (name.isEmpty()) refused = "406";
        } else if (req.has("toWG") || req.has("toMG")) {
            key = "toG";
            String kind = req.has("toWG") ? "wg" : "mg", tree = " from work_member m join work_group g on g.gid = m.gid where g.root_id = ? and m.account ";
            target = req.getAsJsonArray(kind.equals("wg") ? "toWG" : "toMG").get(0).getAsString();
            List<String> g = column(server, "select grank || '|' || root_id || '|' || gname from work_group where gid = ? and kind = ?", target, kind);
            String[] row = (g.isEmpty() ? "0|-1|" : g.get(0)).split("\\|", 3);
            List<String> permission = column(server, "select m.permission" + tree + "= ? order by m.permission", row[1], from);
            to = row[0].equals("1") ? column(server, "select m.account" + tree + "<> ? group by m.account", row[1], from)
                    : column(server, "select account from work_member where gid = ? and account <> ? group by account", target, from);
            push = Json.msg("Gmsg", "Groupid", target, "Group", row[2], "grouptype", kind, "msgs", tuple);
            if (permission.isEmpty()) refused = "406";
            else if (row[0].equals("1") && !permission.get(0).matches("[12]")) refused = "412";
        } else if (req.has("toA")) {
            key = "toA";
            target = "toA";
            to = column(server, "select m.account from work_member m join work_group g on g.gid = m.gid where g.kind = 'mg' and m.account <> ?"
                    + " and g.root_id in (select t.root_id from work_member m2 join work_group t on t.gid = m2.gid where m2.account = ? and t.kind = 'mg')"
                    + " group by m.account", from, from);
            push = Json.msg("Amsg", "msgs", tuple);
        } else {
            return;
        }
        if (!from.equals(s.account())) refused = "401";
        JsonArray result = new JsonArray();
        if (refused != null) {
            result.add(refused);
            result.add(target);
        } else {
            for (String id : to) {
                server.deliver(id, push.deepCopy());
                result.add("1");
                result.add(id);
            }
        }
        s.send(Json.msg("sendMsg", key, result));
    }

    /** The first column of each row of the query. */
    private static List<String> column(ChatServer server, String sql, String... args) throws SQLException {
        List<String> list = new ArrayList<>();
        try (Connection c = server.accounts().db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setString(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) list.add(rs.getString(1));
            }
        }
        return list;
    }

    /** Stores the multipart part's bytes under type/filename; the filename, or null if there is no part. */
    private static String upload(Http r) {
        String type = r.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (b < 0) return null;
        byte[] boundary = ("\r\n--" + type.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        String body = new String(r.body, StandardCharsets.ISO_8859_1); // one char per byte
        int f = body.indexOf("filename=\""), headEnd = body.indexOf("\r\n\r\n", f);
        if (f < 0 || headEnd < 0) return null;
        String name = Http.decode(body.substring(f + 10, body.indexOf('"', f + 10)));
        int start = headEnd + 4, end = body.indexOf(new String(boundary, StandardCharsets.ISO_8859_1), start);
        if (name.isEmpty() || name.contains("/") || end < 0) return null;
        byte[] data = new byte[end - start];
        System.arraycopy(r.body, start, data, 0, data.length);
        FILES.put(r.param("type") + "/" + name, data);
        return name;
    }
}
