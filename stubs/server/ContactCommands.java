// Stand-in replacement of the app's chat server, for runs and tests: who is whose friend, the friend
// groups, herds (qun), work groups ("wg") and managed groups ("mg"), kept in H2 tables of the server's
// database, and the list commands the main screen sends. The add/change/delete commands of the
// management screens (FriendCommands) fill the same tables (friend(), herd(), group(), member() below).
//   FList  {"id"} -> {"cmd":"FList","groups":[{"_group","groupid"}],"friends":[{"friend_id","friend_name","_group","auto"}]}
//   GList  {"id"} -> {"cmd":"GList","GLists":[row]}   the work groups of every tree the account is in, and their members
//   MGList {"id"} -> {"cmd":"MGList","MGLists":[row]} the same for managed groups, rows with "photokg"
//   QList  {"id"} -> {"cmd":"QList","QLists":[{"Qid","Qname"}]}
//   createQ {"id","qun","time","member":[id...]} -> {"cmd":"createQ","result"}: "1" a herd named qun with id
//          and the members, "409" id is already in a herd of that name, "410" id is in 10 herds (the
//          app's limit), "401" the link is not logged in as id
// A row has the app's work_group columns: a group is {gname, grank, g_f_id (parent, -1 at the top), isEnd,
// isMember "0", Gid}; a member is {gname (the member's name), grank, g_f_id (the member's group), isEnd,
// isMember "1", Gid (the membership's id), member_id, permission (1 company admin .. 4 member)}.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ContactCommands {
    private ContactCommands() {}

    static void install(ChatServer server) {
        try (Connection c = server.accounts().db(); Statement st = c.createStatement()) {
            st.execute("create sequence if not exists contact_seq");
            st.execute("create table if not exists friend_group (groupid int default next value for contact_seq primary key,"
                    + " owner varchar(64) not null, gname varchar(128) not null)");
            st.execute("create table if not exists friendship (owner varchar(64), friend varchar(64), groupid int not null,"
                    + " auto varchar(8) default '0', primary key (owner, friend))");
            st.execute("create table if not exists herd (qid int default next value for contact_seq primary key, qname varchar(128) not null)");
            st.execute("create table if not exists herd_member (qid int, account varchar(64), primary key (qid, account))");
            st.execute("create table if not exists work_group (gid int default next value for contact_seq primary key,"
                    + " kind varchar(4) not null, gname varchar(128) not null, grank int not null, g_f_id int not null,"
                    + " root_id int, is_end varchar(8) default '1', photokg varchar(8) default '0')");
            st.execute("create table if not exists work_member (id int default next value for contact_seq primary key,"
                    + " gid int not null, account varchar(64) not null, permission varchar(8) default '4', photokg varchar(8) default '0')");
        } catch (SQLException e) {
            throw new IllegalStateException("contact tables", e);
        }
        server.command("FList", (s, req) -> s.send(flist(server, Json.str(req, "id").trim())));
        server.command("GList", (s, req) -> s.send(glist(server, Json.str(req, "id").trim())));
        server.command("MGList", (s, req) -> s.send(Json.msg("MGList", "MGLists", groups(server, "mg", Json.str(req, "id").trim()))));
        server.command("QList", (s, req) -> s.send(Json.msg("QList", "QLists", rows(server,
                "select h.qid as \"Qid\", h.qname as \"Qname\" from herd h join herd_member m on m.qid = h.qid where m.account = ? order by h.qid",
                Json.str(req, "id").trim()))));
        server.command("createQ", (s, req) -> {
            String id = Json.str(req, "id").trim(), name = Json.str(req, "qun").trim(), result = "1";
            JsonArray mine = rows(server, "select h.qname as \"Qname\" from herd h join herd_member m on m.qid = h.qid where m.account = ?", id);
            if (!id.equals(s.account())) result = "401";
            else if (mine.size() >= 10) result = "410";
            else if (mine.contains(Json.of("Qname", name))) result = "409";
            else {
                Set<String> members = new LinkedHashSet<>(List.of(id));
                if (req.get("member") instanceof JsonArray a) a.forEach(m -> members.add(m.getAsString().trim()));
                herd(server, name, members.toArray(new String[0]));
            }
            s.send(Json.msg("createQ", "result", result));
        });
    }

    /** The FList reply for the account (also pushed when another account's answer changes its friends). */
    static JsonObject flist(ChatServer server, String id) throws SQLException {
        return Json.msg("FList",
                "groups", rows(server, "select gname as \"_group\", groupid as \"groupid\" from friend_group where owner = ? order by groupid", id),
                "friends", rows(server, "select f.friend as \"friend_id\", coalesce(u.U_Name, f.friend) as \"friend_name\", g.gname as \"_group\", f.auto as \"auto\""
                        + " from friendship f join friend_group g on g.groupid = f.groupid left join user u on u.U_LoginID = f.friend"
                        + " where f.owner = ? order by f.friend", id));
    }

    /** The GList reply for the account (also pushed when another account changes its work groups). */
    static JsonObject glist(ChatServer server, String id) throws SQLException {
        return Json.msg("GList", "GLists", groups(server, "wg", id));
    }

    /** The groups of kind ("wg"/"mg") in every tree the account is a member of, then their members. */
    private static JsonArray groups(ChatServer server, String kind, String account) throws SQLException {
        String trees = " g.kind = ? and g.root_id in (select t.root_id from work_member m2 join work_group t on t.gid = m2.gid"
                + " where m2.account = ? and t.kind = ?)";
        String photo = kind.equals("mg") ? ", g.photokg as \"photokg\"" : "";
        JsonArray a = rows(server, "select g.gname as \"gname\", g.grank as \"grank\", g.g_f_id as \"g_f_id\", g.is_end as \"isEnd\","
                + " '0' as \"isMember\", g.gid as \"Gid\", '' as \"member_id\", '' as \"permission\"" + photo
                + " from work_group g where" + trees + " order by g.gid", kind, account, kind);
        a.addAll(rows(server, "select coalesce(u.U_Name, m.account) as \"gname\", g.grank as \"grank\", g.gid as \"g_f_id\","
                + " g.is_end as \"isEnd\", '1' as \"isMember\", m.id as \"Gid\", m.account as \"member_id\", m.permission as \"permission\""
                + photo.replace("g.photokg", "m.photokg") + " from work_member m join work_group g on g.gid = m.gid"
                + " left join user u on u.U_LoginID = m.account where" + trees + " order by m.id", kind, account, kind));
        return a;
    }

    /** Each row of the query as an object keyed by column label, values as strings. */
    static JsonArray rows(ChatServer server, String sql, String... args) throws SQLException {
        JsonArray a = new JsonArray();
        try (Connection c = server.accounts().db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setString(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    JsonObject o = new JsonObject();
                    for (int i = 1; i <= n; i++) o.addProperty(rs.getMetaData().getColumnLabel(i), rs.getString(i) == null ? "" : rs.getString(i));
                    a.add(o);
                }
            }
        }
        return a;
    }

    // ---- state changes (for the commands that make friends and groups) -------------------------------

    /** Makes friend a friend of owner in owner's friend group groupName (created when missing). */
    public static void friend(ChatServer server, String owner, String friend, String groupName) throws SQLException {
        try (Connection c = server.accounts().db()) {
            int gid = id(c, "select groupid from friend_group where owner = ? and gname = ?", owner, groupName);
            if (gid < 0) gid = insert(c, "insert into friend_group (owner, gname) values (?, ?)", owner, groupName);
            try (PreparedStatement ps = c.prepareStatement("merge into friendship (owner, friend, groupid) key (owner, friend) values (?, ?, ?)")) {
                ps.setString(1, owner);
                ps.setString(2, friend);
                ps.setInt(3, gid);
                ps.executeUpdate();
            }
        }
    }

    /** A new herd (qun) with these members; returns its id. */
    public static int herd(ChatServer server, String name, String... members) throws SQLException {
        try (Connection c = server.accounts().db()) {
            int qid = insert(c, "insert into herd (qname) values (?)", name);
            for (String m : members) insert(c, "insert into herd_member (qid, account) values (" + qid + ", ?)", m);
            return qid;
        }
    }

    /** A new work group ("wg") or managed group ("mg") under parent (-1: a new tree); returns its id. */
    public static int group(ChatServer server, String kind, String name, int parent) throws SQLException {
        try (Connection c = server.accounts().db()) {
            int rank = parent < 0 ? 1 : id(c, "select grank from work_group where gid = ?", String.valueOf(parent)) + 1;
            int gid = insert(c, "insert into work_group (kind, gname, grank, g_f_id) values (?, ?, " + rank + ", " + parent + ")", kind, name);
            try (PreparedStatement ps = c.prepareStatement("update work_group set root_id = "
                    + (parent < 0 ? "gid" : "(select root_id from work_group where gid = " + parent + ")") + " where gid = ?")) {
                ps.setInt(1, gid);
                ps.executeUpdate();
            }
            return gid;
        }
    }

    /** Puts account into group gid with a permission ("1".."4"); returns the membership's id. */
    public static int member(ChatServer server, int gid, String account, String permission) throws SQLException {
        try (Connection c = server.accounts().db()) {
            return insert(c, "insert into work_member (gid, account, permission) values (" + gid + ", ?, ?)", account, permission);
        }
    }

    private static int id(Connection c, String sql, String... args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setString(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : -1;
            }
        }
    }

    private static int insert(Connection c, String sql, String... args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < args.length; i++) ps.setString(i + 1, args[i]);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                return rs.next() ? rs.getInt(1) : -1;
            }
        }
    }
}
