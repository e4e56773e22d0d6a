// Stand-in replacement of the app's chat server, for runs and tests: the commands of the management
// screens (AddFriend, IsArgeeActivity, AllFriendChange, ChildChange, GroupChange, AddWorkGroup, QunChange,
// ChangePersonal) on ContactCommands' tables, plus friend_request, wg_request (open requests) and profile.
// Every request needs the link signed in as its "id", else "401". Replies are {"cmd":<the request's cmd>,"result"}.
//   addF     {"id","frid","time"}   -> frid gets the sysMsg ["好友申请：<name>[<id>]", time, "11", ""];
//                                      "1" sent, "408" no such account, "407" already friends
//   addF_B   {"id","frid","isArgee","groupid","groupname"} answers frid's request: "1" and, if isArgee is "1",
//            both are friends (id's in its group groupid, else groupname; frid's in its default group) and
//            frid gets its new FList; "407" already friends, "401" no such request
//   delF     {"id","frid"}           -> "1" no longer friends either way (frid gets its new FList); "401" not friends
//   changeF  {"id","frid","group"}   -> "1" the friend is in friend group <group>; "401" no such friend or group
//   addG     {"id","group"} / changeG {"id","group","newGroup"} / delG {"id","group"} (group: its id for
//            changeG/delG) -> "1"; "413" the name is taken; "401" no such group, or the default group deleted
//            (its friends go to the default group "未分组好友", the app's wfzhy)
//   addW_G   {"id","gname","g_f_id"} -> a work group under g_f_id (-1: a new tree, the creator its admin "1")
//   changeW_G {"id","gid","gname"} / delW_G {"id","gid"} (its members go to the parent group) -> "1";
//            "413" the name is taken in the tree; "401" not allowed (or, for delW_G, it has subgroups)
//   joinW_G  {"id","gid"}            -> each manager of the group gets the sysMsg
//            ["<name>[<id>]申请加入<gname>组", time, "13", ""]; "1", "408" no such work group
//   joinWG   {"id","gid","uid","isArgee","permission"} -> "1" (accepted: uid is a member with that permission,
//            uid and id get their new GList); "415" already a member; "401" no request or not allowed
//   changeWG_member {"id","gid":member,"g_f_id"} -> "1" the member is in group g_f_id; "414" not allowed;
//            "401" not a member of that tree
//   delW_F   {"id","gid":member or membership id} -> "1" removed from the groups id manages, or id itself leaves
//            (the member gets its new GList); "414" not allowed; "401" no such member
//   addQ_B   {"id","qid","isArgee"}  -> "1" (accepted: a member); "416" no such herd; "409" a herd of that
//            name already; "410" ten herds already
//   changeQ  {"id","qun","new_qun"} / delQ {"id","qun"} (qun: the herd id) -> "1"; "412" not a member;
//            "413" the name is taken (delQ dissolves the herd)
//   userinfo {"id"} / getU {"id"}    -> "1" and the profile: name, sex, birthday, workplace, tel (osname and
//            ospwd for the own account only); "406" no such account
//   change_userInfo {"id","name","sex","birthday","workplace","tel","osname","ospwd"} -> "1" kept
// A manager of a work group: permission "1" or "2" anywhere in its tree, or "3" in the group itself.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

final class FriendCommands {
    private FriendCommands() {}

    /** The default friend group: the app's R.string.wfzhy, which it neither renames nor deletes. */
    static final String DEFAULT_GROUP = "未分组好友";

    interface Result {
        String of(ChatServer server, Session s, JsonObject req, String id) throws Exception;
    }

    static void install(ChatServer server) {
        try (Connection c = server.accounts().db(); Statement st = c.createStatement()) {
            st.execute("create table if not exists friend_request (owner varchar(64), friend varchar(64), primary key (owner, friend))");
            st.execute("create table if not exists wg_request (gid int, account varchar(64), primary key (gid, account))");
            st.execute("create table if not exists profile (account varchar(64) primary key, sex varchar(16) default '',"
                    + " birthday varchar(32) default '', workplace varchar(128) default '', tel varchar(32) default '')");
        } catch (SQLException e) {
            throw new IllegalStateException("request tables", e);
        }

        command(server, "addF", (sv, s, req, id) -> {
            String frid = Json.str(req, "frid").trim();
            if (frid.isEmpty() || sv.accounts().user(frid) == null) return "408";
            if (friends(sv, id, frid)) return "407";
            update(sv, "merge into friend_request (owner, friend) key (owner, friend) values (?, ?)", id, frid);
            sv.deliver(frid, sys("好友申请：" + name(sv, id) + "[" + id + "]", Json.str(req, "time"), "11"));
            return "1";
        });
        command(server, "addF_B", (sv, s, req, id) -> {
            String frid = Json.str(req, "frid").trim();
            if (!Json.str(req, "isArgee").equals("1")) {
                update(sv, "delete from friend_request where owner = ? and friend = ?", frid, id);
                return "1";
            }
            if (friends(sv, id, frid)) return "407";
            if (update(sv, "delete from friend_request where owner = ? and friend = ?", frid, id) == 0) return "401";
            String group = one(sv, "select gname from friend_group where owner = ? and cast(groupid as varchar) = ?", id, Json.str(req, "groupid"));
            String named = Json.str(req, "groupname");
            ContactCommands.friend(sv, id, frid, group != null ? group : named.isEmpty() || named.equals("-1") ? DEFAULT_GROUP : named);
            ContactCommands.friend(sv, frid, id, DEFAULT_GROUP);
            sv.deliver(frid, ContactCommands.flist(sv, frid));
            return "1";
        });
        command(server, "delF", (sv, s, req, id) -> {
            String frid = Json.str(req, "frid").trim();
            if (update(sv, "delete from friendship where (owner = ? and friend = ?) or (owner = ? and friend = ?)", id, frid, frid, id) == 0) return "401";
            sv.deliver(frid, ContactCommands.flist(sv, frid));
            return "1";
        });
        command(server, "changeF", (sv, s, req, id) -> update(sv, "update friendship set groupid = (select groupid from friend_group where owner = ?"
                + " and cast(groupid as varchar) = ?) where owner = ? and friend = ? and exists (select 1 from friend_group where owner = ?"
                + " and cast(groupid as varchar) = ?)", id, Json.str(req, "group"), id, Json.str(req, "frid"), id, Json.str(req, "group")) > 0 ? "1" : "401");
        command(server, "addG", (sv, s, req, id) -> {
            String name = Json.str(req, "group").trim();
            if (name.isEmpty()) return "401";
            if (one(sv, "select groupid from friend_group where owner = ? and gname = ?", id, name) != null) return "413";
            update(sv, "insert into friend_group (owner, gname) values (?, ?)", id, name);
            return "1";
        });
        command(server, "changeG", (sv, s, req, id) -> {
            String gid = Json.str(req, "group"), name = Json.str(req, "newGroup").trim();
            if (name.isEmpty() || one(sv, "select gname from friend_group where owner = ? and cast(groupid as varchar) = ?", id, gid) == null) return "401";
            if (one(sv, "select groupid from friend_group where owner = ? and gname = ?", id, name) != null) return "413";
            update(sv, "update friend_group set gname = ? where cast(groupid as varchar) = ?", name, gid);
            return "1";
        });
        command(server, "delG", (sv, s, req, id) -> {
            String gid = Json.str(req, "group"), name = one(sv, "select gname from friend_group where owner = ? and cast(groupid as varchar) = ?", id, gid);
            if (name == null || name.equals(DEFAULT_GROUP)) return "401";
            for (String friend : column(sv, "select friend from friendship where cast(groupid as varchar) = ?", gid)) {
                ContactCommands.friend(sv, id, friend, DEFAULT_GROUP);
            }
            update(sv, "delete from friend_group where cast(groupid as varchar) = ?", gid);
            return "1";
        });

        command(server, "addW_G", (sv, s, req, id) -> {
            String name = Json.str(req, "gname").trim(), parent = Json.str(req, "g_f_id").trim();
            if (name.isEmpty()) return "401";
            if (parent.equals("-1")) {
                ContactCommands.member(sv, ContactCommands.group(sv, "wg", name, -1), id, "1");
                return "1";
            }
            if (!manages(sv, id, parent)) return "401";
            if (one(sv, "select gid from work_group where kind = 'wg' and gname = ? and root_id = (select root_id from work_group"
                    + " where cast(gid as varchar) = ?)", name, parent) != null) return "413";
            ContactCommands.group(sv, "wg", name, Integer.parseInt(parent));
            return "1";
        });
        command(server, "changeW_G", (sv, s, req, id) -> {
            String gid = Json.str(req, "gid"), name = Json.str(req, "gname").trim();
            if (name.isEmpty() || !manages(sv, id, gid)) return "401";
            if (one(sv, "select gid from work_group where kind = 'wg' and gname = ? and cast(gid as varchar) <> ? and root_id ="
                    + " (select root_id from work_group where cast(gid as varchar) = ?)", name, gid, gid) != null) return "413";
            update(sv, "update work_group set gname = ? where cast(gid as varchar) = ?", name, gid);
            return "1";
        });
        command(server, "delW_G", (sv, s, req, id) -> {
            String gid = Json.str(req, "gid");
            if (!manages(sv, id, gid) || one(sv, "select gid from work_group where cast(g_f_id as varchar) = ?", gid) != null) return "401";
            update(sv, "update work_member set gid = (select g_f_id from work_group where cast(gid as varchar) = ?) where cast(gid as varchar) = ?", gid, gid);
            update(sv, "delete from work_member where gid = -1");
            update(sv, "delete from work_group where cast(gid as varchar) = ?", gid);
            return "1";
        });
        command(server, "joinW_G", (sv, s, req, id) -> {
            String gid = Json.str(req, "gid").trim(), gname = one(sv, "select gname from work_group where kind = 'wg' and cast(gid as varchar) = ?", gid);
            if (gname == null) return "408";
            update(sv, "merge into wg_request (gid, account) key (gid, account) values (" + Integer.parseInt(gid) + ", ?)", id);
            for (String manager : column(sv, "select distinct account from work_member")) {
                if (!manager.equals(id) && manages(sv, manager, gid)) {
                    sv.deliver(manager, sys(name(sv, id) + "[" + id + "]申请加入" + gname + "组", Json.str(req, "time"), "13"));
                }
            }
            return "1";
        });
        command(server, "joinWG", (sv, s, req, id) -> {
            String gid = Json.str(req, "gid"), uid = Json.str(req, "uid");
            if (!Json.str(req, "isArgee").equals("1")) {
                for (String g : column(sv, "select cast(gid as varchar) from wg_request where account = ?", uid)) {
                    if (manages(sv, id, g)) update(sv, "delete from wg_request where cast(gid as varchar) = ? and account = ?", g, uid);
                }
                return "1";
            }
            if (!manages(sv, id, gid) || update(sv, "delete from wg_request where cast(gid as varchar) = ? and account = ?", gid, uid) == 0) return "401";
            if (one(sv, "select id from work_member where cast(gid as varchar) = ? and account = ?", gid, uid) != null) return "415";
            String p = Json.str(req, "permission");
            ContactCommands.member(sv, Integer.parseInt(gid), uid, p.matches("[1-4]") ? p : "4");
            sv.deliver(uid, ContactCommands.glist(sv, uid));
            sv.deliver(id, ContactCommands.glist(sv, id));
            return "1";
        });
        command(server, "changeWG_member", (sv, s, req, id) -> {
            String to = Json.str(req, "g_f_id");
            if (!manages(sv, id, to)) return "414";
            return update(sv, "update work_member set gid = cast(? as int) where account = ? and gid in (select gid from work_group where root_id ="
                    + " (select root_id from work_group where cast(gid as varchar) = ?))", to, Json.str(req, "gid"), to) > 0 ? "1" : "401";
        });
        command(server, "delW_F", (sv, s, req, id) -> {
            String who = Json.str(req, "gid");
            String result = "401";
            try (Connection c = sv.accounts().db(); PreparedStatement ps = c.prepareStatement("select m.id, m.gid, m.account from work_member m"
                    + " join work_group g on g.gid = m.gid where g.kind = 'wg' and (m.account = ? or cast(m.id as varchar) = ?)")) {
                ps.setString(1, who);
                ps.setString(2, who);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        if (rs.getString(3).equals(id) || manages(sv, id, rs.getString(2))) {
                            update(sv, "delete from work_member where id = " + rs.getInt(1));
                            sv.deliver(rs.getString(3), ContactCommands.glist(sv, rs.getString(3)));
                            result = "1";
                        } else if (result.equals("401")) {
                            result = "414";
                        }
                    }
                }
            }
            return result;
        });

        command(server, "addQ_B", (sv, s, req, id) -> {
            String qid = Json.str(req, "qid"), name = one(sv, "select qname from herd where cast(qid as varchar) = ?", qid);
            if (!Json.str(req, "isArgee").equals("1")) return "1";
            if (name == null) return "416";
            if (one(sv, "select h.qid from herd h join herd_member m on m.qid = h.qid where m.account = ? and h.qname = ?", id, name) != null) return "409";
            if (column(sv, "select qid from herd_member where account = ?", id).size() >= 10) return "410";
            update(sv, "insert into herd_member (qid, account) values (" + Integer.parseInt(qid) + ", ?)", id);
            return "1";
        });
        command(server, "changeQ", (sv, s, req, id) -> {
            String qid = Json.str(req, "qun"), name = Json.str(req, "new_qun").trim();
            if (one(sv, "select qid from herd_member where cast(qid as varchar) = ? and account = ?", qid, id) == null) return "412";
            if (name.isEmpty() || one(sv, "select h.qid from herd h join herd_member m on m.qid = h.qid where m.account = ? and h.qname = ?", id, name) != null) return "413";
            update(sv, "update herd set qname = ? where cast(qid as varchar) = ?", name, qid);
            return "1";
        });
        command(server, "delQ", (sv, s, req, id) -> {
            String qid = Json.str(req, "qun");
            if (one(sv, "select qid from herd_member where cast(qid as varchar) = ? and account = ?", qid, id) == null) return "412";
            update(sv, "delete from herd_member where cast(qid as varchar) = ?", qid);
            update(sv, "delete from herd where cast(qid as varchar) = ?", qid);
            return "1";
        });

        server.command("userinfo", (s, req) -> s.send(profile(server, Json.str(req, "id"), Json.str(req, "id").equals(s.account()), "userinfo")));
        server.command("getU", (s, req) -> s.send(profile(server, Json.str(req, "id"), false, "getU")));
        command(server, "change_userInfo", (sv, s, req, id) -> {
            update(sv, "update user set U_Name = ?, U_OSUserName = ?, U_OSPwd = ? where U_LoginID = ?",
                    Json.str(req, "name"), Json.str(req, "osname"), Json.str(req, "ospwd"), id);
            update(sv, "merge into profile (account, sex, birthday, workplace, tel) key (account) values (?, ?, ?, ?, ?)",
                    id, Json.str(req, "sex"), Json.str(req, "birthday"), Json.str(req, "workplace"), Json.str(req, "tel"));
            return "1";
        });
    }

    /** A command whose reply is {"cmd":name,"result":...}; "401" when the link is not signed in as the request's id. */
    private static void command(ChatServer server, String name, Result result) {
        server.command(name, (s, req) -> {
            String id = Json.str(req, "id").trim();
            s.send(Json.msg(name, "result", id.isEmpty() || !id.equals(s.account()) ? "401" : result.of(server, s, req, id)));
        });
    }

    private static JsonObject profile(ChatServer server, String id, boolean own, String cmd) throws SQLException {
        Accounts.User u = server.accounts().user(id);
        if (u == null) return Json.msg(cmd, "result", "406");
        JsonObject o = Json.msg(cmd, "result", "1", "id", id, "name", u.name(), "sex", "", "birthday", "", "workplace", "", "tel", id);
        JsonArray p = ContactCommands.rows(server, "select sex, birthday, workplace, tel from profile where account = ?", id);
        if (p.size() > 0) p.get(0).getAsJsonObject().entrySet().forEach(e -> o.add(e.getKey().toLowerCase(), e.getValue()));
        if (own) {
            o.addProperty("osname", one(server, "select U_OSUserName from user where U_LoginID = ?", id));
            o.addProperty("ospwd", one(server, "select U_OSPwd from user where U_LoginID = ?", id));
        }
        return o;
    }

    /** True if account may manage work group gid: "1"/"2" anywhere in its tree, or "3" in gid itself. */
    static boolean manages(ChatServer server, String account, String gid) throws SQLException {
        return one(server, "select m.id from work_member m join work_group g on g.gid = m.gid join work_group t on t.root_id = g.root_id"
                + " where m.account = ? and cast(t.gid as varchar) = ? and t.kind = 'wg'"
                + " and (m.permission in ('1', '2') or (m.permission = '3' and m.gid = t.gid))", account, gid) != null;
    }

    private static boolean friends(ChatServer server, String a, String b) throws SQLException {
        return one(server, "select owner from friendship where owner = ? and friend = ?", a, b) != null;
    }

    private static String name(ChatServer server, String account) throws SQLException {
        Accounts.User u = server.accounts().user(account);
        return u == null || u.name().isEmpty() ? account : u.name();
    }

    /** A system message push: msgs is [text, time (Unix seconds), type, uri]. */
    private static JsonObject sys(String text, String time, String type) {
        JsonArray msgs = new JsonArray();
        msgs.add(text);
        msgs.add(time.matches("\\d+") ? time : String.valueOf(System.currentTimeMillis() / 1000));
        msgs.add(type);
        msgs.add("");
        return Json.msg("sysMsg", "msgs", msgs);
    }

    /** The first column of the first row, or null. */
    private static String one(ChatServer server, String sql, String... args) throws SQLException {
        java.util.List<String> c = column(server, sql, args);
        return c.isEmpty() ? null : c.get(0);
    }

    private static java.util.List<String> column(ChatServer server, String sql, String... args) throws SQLException {
        java.util.List<String> list = new java.util.ArrayList<>();
        try (Connection c = server.accounts().db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setString(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) list.add(rs.getString(1));
            }
        }
        return list;
    }

    private static int update(ChatServer server, String sql, String... args) throws SQLException {
        try (Connection c = server.accounts().db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setString(i + 1, args[i]);
            return ps.executeUpdate();
        }
    }
}
