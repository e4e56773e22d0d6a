// Stand-in replacement of the app's chat server, for runs and tests: the account commands of the JSON
// link (the app's AlarmService, LoadingActivity, WelComeActivity and RegistActivity send them).
//   login    {"object":{"id","password":md5md5}} -> {"cmd":"login","result":"1"} and the link is bound;
//            "405" wrong password, "406" no such (active) user, "404" already online on another link,
//            "401" server error
//   logout   {"id"}                       -> no reply; the account's link is unbound
//   alive    {"id","result":"1"}          -> {"cmd":"alive","result":"1","id":id}
//   unRead   {"id","password"}            -> the account's pending pushes (unReadMsg / unReadMsgQ /
//            unReadMsgZ, others as they were), then cleared; nothing when none or wrong credentials
//   register {"object":{...}} as for /reg -> {"cmd":"register","result":"1|401|402|403"}
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountCommands {
    private AccountCommands() {}

    static void install(ChatServer server) {
        Accounts accounts = server.accounts();

        server.command("login", (s, req) -> {
            JsonObject o = Json.obj(req, "object");
            String id = Json.str(o, "id").trim();
            String result = accounts.login(id, Json.str(o, "password").trim());
            if (result.equals("1") && !server.bind(s, id)) result = "404";
            s.send(Json.msg("login", "result", result));
        });

        server.command("logout", (s, req) -> server.unbind(Json.str(req, "id").trim()));

        server.command("alive", (s, req) -> s.send(Json.msg("alive", "result", "1", "id", Json.str(req, "id"))));

        server.command("unRead", (s, req) -> {
            String id = Json.str(req, "id").trim();
            if (!accounts.check(id, Json.str(req, "password").trim())) {
                ChatServer.log("unRead: wrong credentials for " + id);
                return;
            }
            List<JsonObject> unsent = new ArrayList<>();
            for (JsonObject push : unreadPushes(server.takePending(id))) if (unsent.size() > 0 || !s.send(push)) unsent.add(push);
            for (JsonObject push : unsent) server.deliver(id, push); // link lost: keep them
        });

        server.command("register", (s, req) -> {
            JsonObject o = Json.obj(req, "object");
            s.send(Json.msg("register", "result", o == null ? "401" : accounts.register(o)));
        });
    }

    /**
     * Turns pending pushes into what unRead sends. Chat messages are regrouped into the forms
     * AlarmService parses: msg -> one unReadMsg {"fromUsers":[{"fromUser","msgs":[{msg,time,type,uri}]}]};
     * Hmsg -> one unReadMsgQ per herd (plus "from"); Gmsg -> one unReadMsgZ per group (plus "from",
     * "fromid", "grouptype"). Every other push is sent as it was. msgs arrays of msg/Hmsg/Gmsg are
     * flat 5-tuples [from, text, time, type, uri, ...].
     */
    static List<JsonObject> unreadPushes(List<JsonObject> pending) {
        Map<String, JsonArray> direct = new LinkedHashMap<>();
        Map<String, JsonObject> groups = new LinkedHashMap<>(); // key -> unReadMsgQ/Z head
        Map<String, Map<String, JsonArray>> groupMsgs = new LinkedHashMap<>();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : pending) {
            String cmd = Json.str(p, "cmd");
            JsonElement msgs = p.get("msgs");
            if (msgs == null || !msgs.isJsonArray()) {
                out.add(p);
            } else if (cmd.equals("msg")) {
                addTuples(direct, msgs.getAsJsonArray());
            } else if (cmd.equals("Hmsg")) {
                String herd = Json.str(p, "Herd");
                groups.computeIfAbsent("Q\0" + herd, k -> Json.msg("unReadMsgQ", "from", herd));
                addTuples(groupMsgs.computeIfAbsent("Q\0" + herd, k -> new LinkedHashMap<>()), msgs.getAsJsonArray());
            } else if (cmd.equals("Gmsg")) {
                String gid = Json.str(p, "Groupid"), type = Json.str(p, "grouptype"), key = "Z\0" + type + "\0" + gid;
                groups.computeIfAbsent(key, k -> Json.msg("unReadMsgZ", "from", Json.str(p, "Group"), "fromid", gid, "grouptype", type));
                addTuples(groupMsgs.computeIfAbsent(key, k -> new LinkedHashMap<>()), msgs.getAsJsonArray());
            } else {
                out.add(p);
            }
        }
        if (!direct.isEmpty()) out.add(0, Json.msg("unReadMsg", "fromUsers", fromUsers(direct)));
        for (Map.Entry<String, JsonObject> g : groups.entrySet()) {
            g.getValue().add("fromUsers", fromUsers(groupMsgs.get(g.getKey())));
            out.add(g.getValue());
        }
        return out;
    }

    private static void addTuples(Map<String, JsonArray> bySender, JsonArray flat) {
        for (int i = 0; i + 4 < flat.size(); i += 5) {
            bySender.computeIfAbsent(text(flat.get(i)), k -> new JsonArray()).add(Json.of("msg", text(flat.get(i + 1)),
                    "time", text(flat.get(i + 2)), "type", text(flat.get(i + 3)), "uri", text(flat.get(i + 4))));
        }
    }

    private static String text(JsonElement e) {
        return e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonArray fromUsers(Map<String, JsonArray> bySender) {
        JsonArray a = new JsonArray();
        bySender.forEach((from, msgs) -> a.add(Json.of("fromUser", from, "msgs", msgs)));
        return a;
    }
}
