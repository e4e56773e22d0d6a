// Stand-in replacement of the app's chat server, for runs and tests: attendance and the face library
// (AttendanceActivity, FaceSettingActivity; MembersActivity for snapshot). State in the H2 database:
// tables sign, snapshot, upload, face_person, face_group.
//   sign     {"userid","username","photoname","time","type":"0|1","lat","lng","addr"}
//            -> a row of sign (with the link's account); {"cmd":"sign","result":"1"}, or "401" when the
//               link is not signed in or userid is empty
//   snapshot {"id","gid","snapshot":"0|1"} -> the group's snapshot switch (also the photokg MGList gives for that
//               managed group, or for that member account); {"cmd":"snapshot","result":"1"},
//               or "401" when the link is not signed in or the switch is neither 0 nor 1
//   HTTP POST /app/upload.php?lujing=<folder>&filename=<name> (ChatCommands hands it here), part "uploadfile"
//            -> the part's bytes kept in upload under folder + name; plain "1", or "0" when not kept
//   HTTP GET /face.php?action=insertP&uid&uname&phone | deleteP&uid | joinG&uid&gid | outG&uid
//            | insertG&groupid&groupname&projectid | deleteG&groupid
//            -> face_person (uid, uname, phone, gid) and face_group (groupid, groupname, projectid);
//               plain "1" done, "0" not (an id already there or not there, an unknown action)
package server;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

final class FaceCommands {
    private FaceCommands() {}

    static void install(ChatServer server) {
        Accounts db = server.accounts();
        try (Connection c = db.db(); Statement st = c.createStatement()) {
            st.execute("create table if not exists sign (id bigint auto_increment primary key, account varchar(64), userid varchar(64),"
                    + " username varchar(128), photoname varchar(1024), time varchar(32), type varchar(8),"
                    + " lat varchar(32), lng varchar(32), addr varchar(512))");
            st.execute("create table if not exists snapshot (gid varchar(64) primary key, account varchar(64), kg varchar(8))");
            st.execute("create table if not exists upload (path varchar(1024) primary key, data blob)");
            st.execute("create table if not exists face_person (uid varchar(128) primary key, uname varchar(128),"
                    + " phone varchar(64), gid varchar(64))");
            st.execute("create table if not exists face_group (groupid varchar(64) primary key, groupname varchar(128),"
                    + " projectid varchar(64))");
        } catch (SQLException e) {
            throw new IllegalStateException("cannot create the attendance tables", e);
        }

        server.command("sign", (s, req) -> {
            boolean ok = s.account() != null && !Json.str(req, "userid").isEmpty()
                    && update(db, "insert into sign (account, userid, username, photoname, time, type, lat, lng, addr)"
                        + " values (?, ?, ?, ?, ?, ?, ?, ?, ?)", s.account(), Json.str(req, "userid"), Json.str(req, "username"),
                        Json.str(req, "photoname"), Json.str(req, "time"), Json.str(req, "type"), Json.str(req, "lat"),
                        Json.str(req, "lng"), Json.str(req, "addr")) > 0;
            s.send(Json.msg("sign", "result", ok ? "1" : "401"));
        });

        server.command("snapshot", (s, req) -> {
            String kg = Json.str(req, "snapshot");
            boolean ok = s.account() != null && (kg.equals("0") || kg.equals("1"))
                    && update(db, "merge into snapshot (gid, account, kg) key (gid) values (?, ?, ?)", Json.str(req, "gid"), s.account(), kg) > 0;
            if (ok) { // the switch MGList shows: a managed group's, or a member's (gid is then the member's account)
                update(db, "update work_group set photokg = ? where kind = 'mg' and cast(gid as varchar) = ?", kg, Json.str(req, "gid"));
                update(db, "update work_member set photokg = ? where account = ? and gid in (select gid from work_group where kind = 'mg')", kg, Json.str(req, "gid"));
            }
            s.send(Json.msg("snapshot", "result", ok ? "1" : "401"));
        });

        server.route("/face.php", r -> new String[]{"200", Http.TEXT, face(db, r) ? "1" : "0"});
    }

    /** An attendance photo (upload.php with lujing, routed here by ChatCommands): kept in upload under folder + name. */
    static String[] upload(Accounts db, Http r) {
        byte[] file = part(r, "uploadfile");
        boolean ok = file != null && update(db, "merge into upload (path, data) key (path) values (?, ?)",
                r.param("lujing") + r.param("filename"), file) > 0;
        return new String[]{"200", Http.TEXT, ok ? "1" : "0"};
    }

    /** One face.php action; true if it changed the state. */
    private static boolean face(Accounts db, Http r) {
        switch (r.param("action")) {
            case "insertP":
                return update(db, "insert into face_person (uid, uname, phone) select ?, ?, ? where not exists"
                        + " (select 1 from face_person where uid = ?)", r.param("uid"), r.param("uname"), r.param("phone"), r.param("uid")) > 0;
            case "deleteP":
                return update(db, "delete from face_person where uid = ?", r.param("uid")) > 0;
            case "joinG":
                return update(db, "update face_person set gid = ? where uid = ?", r.param("gid"), r.param("uid")) > 0;
            case "outG":
                return update(db, "update face_person set gid = null where uid = ?", r.param("uid")) > 0;
            case "insertG":
                return update(db, "insert into face_group (groupid, groupname, projectid) select ?, ?, ? where not exists"
                        + " (select 1 from face_group where groupid = ?)", r.param("groupid"), r.param("groupname"),
                        r.param("projectid"), r.param("groupid")) > 0;
            case "deleteG":
                return update(db, "delete from face_group where groupid = ?", r.param("groupid")) > 0;
            default:
                return false;
        }
    }

    /** The bytes of the multipart part named name, or null. */
    private static byte[] part(Http r, String name) {
        String type = r.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        String body = new String(r.body, StandardCharsets.ISO_8859_1); // one char per byte
        int head = body.indexOf("name=\"" + name + "\"");
        int start = head < 0 ? -1 : body.indexOf("\r\n\r\n", head);
        int end = b < 0 || start < 0 ? -1 : body.indexOf("\r\n--" + type.substring(b + 9).trim(), start + 4);
        return end < 0 ? null : Arrays.copyOfRange(r.body, start + 4, end);
    }

    private static int update(Accounts db, String sql, Object... args) {
        try (Connection c = db.db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            return ps.executeUpdate();
        } catch (SQLException e) {
            ChatServer.log("attendance/face: " + e);
            return 0;
        }
    }
}
