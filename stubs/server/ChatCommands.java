// Stand-in replacement of the app's chat server, for runs and tests: one-to-one chat (ChatActivity).
//   sendMsg  {"fromU","toUs":[id...],"msg","time","type","uri"} -> every id gets
//            {"cmd":"msg","msgs":[fromU,msg,time,type,uri]} (kept for its unRead while offline); the
//            sender gets {"cmd":"sendMsg","toUs":[result,id,...]}: "1" delivered or kept, "406" no such
//            account, "401" the link is not logged in as fromU. Other target keys (toHerd, toG...) belong
//            to the group chats and get no answer here.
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
            if (to == null || !to.isJsonArray()) return;
            String from = Json.str(req, "fromU");
            JsonArray tuple = new JsonArray();
            tuple.add(from);
            for (String k : new String[]{"msg", "time", "type", "uri"}) tuple.add(Json.str(req, k));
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
