// Stand-in replacement of the app's chat server, for runs and tests: employees' positions (table
// location of the H2 db) and the Baidu trace ("鹰眼") service that the app's trace client talks to.
// JSON link:
//   userLoc {"account","lat","lng","type","time":epochSec,...} -> stored, no reply
//   getLocation {"xiashu_id",...} -> {"cmd":"getLocation","result":1,"loc":[type,lat,lng,time,...]}: that
//       account's positions of the last 24 h, newest first; "result":0 and [] when there are none
//   select_Location {"xiashu_id","date":"yyyy-MM-dd",...} -> the same for that day, cmd select_Location
//   trace_login {"service_id","entity_name"} -> {"cmd":"trace_login","result":"1"} ("0" with no entity name):
//       the trace client's gateway handshake
//   trace_point {"entity_name","latitude","longitude","loc_time"} -> stored as a Baidu ("b") position in the
//       trace service's own table (trace), apart from the app server's positions (location)
// HTTP on the JSON port, the trace web API (the trace's positions of [start_time, end_time], epoch seconds):
//   /trace/v2/track/gethistory?entity_name&start_time&end_time&page_size&page_index -> {"status":0,"size",
//       "total","entity_name","distance","points":[{"location":[lng,lat],"loc_time"},...],"message"}, newest
//       first; {"status":3003,"message":"指定track不存在"} for an entity with no positions at all
//   /trace/v2/track/getdistance?entity_name&start_time&end_time -> {"status":0,"distance":metres,"message"}
//       (or 3003 as above); distances are great-circle lengths between successive positions.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

final class TraceCommands {
    private TraceCommands() {}

    /** One stored position. */
    private record Position(String type, double lat, double lng, long time) {}

    static void install(ChatServer server, WebApi web) {
        Accounts db = server.accounts();
        try (Connection c = db.db(); Statement st = c.createStatement()) {
            for (String table : new String[]{"location", "trace"}) {
                st.execute("create table if not exists " + table + " (account varchar(64), type varchar(16), lat double,"
                        + " lng double, time bigint)");
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot create the position tables", e);
        }

        server.command("userLoc", (s, req) -> store(db, "location", Json.str(req, "account"), Json.str(req, "type"),
                Json.str(req, "lat"), Json.str(req, "lng"), Json.str(req, "time")));
        server.command("trace_point", (s, req) -> store(db, "trace", Json.str(req, "entity_name"), "b",
                Json.str(req, "latitude"), Json.str(req, "longitude"), Json.str(req, "loc_time")));
        server.command("trace_login", (s, req) ->
                s.send(Json.msg("trace_login", "result", Json.str(req, "entity_name").isEmpty() ? "0" : "1")));

        server.command("getLocation", (s, req) -> {
            long now = System.currentTimeMillis() / 1000;
            s.send(locations("getLocation", positions(db, "location", Json.str(req, "xiashu_id"), now - 86400, now)));
        });
        server.command("select_Location", (s, req) -> {
            LocalDate day = LocalDate.parse(Json.str(req, "date"));
            long start = day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            long end = day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() - 1;
            s.send(locations("select_Location", positions(db, "location", Json.str(req, "xiashu_id"), start, end)));
        });

        web.route("/trace/v2/track/gethistory", r -> track(db, r, true));
        web.route("/trace/v2/track/getdistance", r -> track(db, r, false));
    }

    private static void store(Accounts db, String table, String account, String type, String lat, String lng, String time)
            throws SQLException {
        try (Connection c = db.db(); PreparedStatement ps = c.prepareStatement("insert into " + table + " values (?, ?, ?, ?, ?)")) {
            ps.setString(1, account.trim());
            ps.setString(2, type);
            ps.setDouble(3, Double.parseDouble(lat));
            ps.setDouble(4, Double.parseDouble(lng));
            ps.setLong(5, Long.parseLong(time.trim()));
            ps.executeUpdate();
        }
    }

    /** The account's positions in table (location or trace) in [start, end] (all of them when start is -1), newest first. */
    private static List<Position> positions(Accounts db, String table, String account, long start, long end) throws SQLException {
        List<Position> list = new ArrayList<>();
        try (Connection c = db.db(); PreparedStatement ps = c.prepareStatement("select type, lat, lng, time from " + table
                + " where account = ? and (? = -1 or time between ? and ?) order by time desc")) {
            ps.setString(1, account.trim());
            ps.setLong(2, start);
            ps.setLong(3, start);
            ps.setLong(4, end);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) list.add(new Position(rs.getString(1), rs.getDouble(2), rs.getDouble(3), rs.getLong(4)));
            }
        }
        return list;
    }

    private static JsonObject locations(String cmd, List<Position> list) {
        JsonArray loc = new JsonArray();
        for (Position p : list) {
            loc.add(p.type());
            loc.add(p.lat());
            loc.add(p.lng());
            loc.add(String.valueOf(p.time()));
        }
        return Json.msg(cmd, "result", new JsonPrimitive(list.isEmpty() ? 0 : 1), "loc", loc);
    }

    private static String[] track(Accounts db, Http r, boolean history) {
        JsonObject o = new JsonObject();
        try {
            String entity = r.param("entity_name");
            if (positions(db, "trace", entity, -1, 0).isEmpty()) {
                o.addProperty("status", 3003);
                o.addProperty("message", "指定track不存在");
            } else {
                List<Position> list = positions(db, "trace", entity, Long.parseLong(r.param("start_time")), Long.parseLong(r.param("end_time")));
                o.addProperty("status", 0);
                o.addProperty("message", "成功");
                o.addProperty("distance", distance(list));
                if (history) {
                    int size = Integer.parseInt(r.param("page_size")), index = Integer.parseInt(r.param("page_index"));
                    List<Position> page = list.subList(Math.min(list.size(), (index - 1) * size), Math.min(list.size(), index * size));
                    JsonArray points = new JsonArray();
                    for (Position p : page) {
                        JsonArray location = new JsonArray();
                        location.add(p.lng());
                        location.add(p.lat());
                        points.add(Json.of("location", location, "loc_time", new JsonPrimitive(p.time())));
                    }
                    o.addProperty("entity_name", entity);
                    o.addProperty("total", list.size());
                    o.addProperty("size", page.size());
                    o.add("points", points);
                }
            }
        } catch (SQLException | RuntimeException e) {
            o.addProperty("status", 2);
            o.addProperty("message", "bad request: " + e);
        }
        return new String[]{"200", Http.JSON, o.toString()};
    }

    /** Metres along the positions (great-circle, earth radius 6371 km). */
    static double distance(List<Position> list) {
        double metres = 0;
        for (int i = 1; i < list.size(); i++) {
            Position a = list.get(i - 1), b = list.get(i);
            double dLat = Math.toRadians(b.lat() - a.lat()), dLng = Math.toRadians(b.lng() - a.lng());
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(a.lat())) * Math.cos(Math.toRadians(b.lat())) * Math.pow(Math.sin(dLng / 2), 2);
            metres += 2 * 6371000 * Math.asin(Math.sqrt(h));
        }
        return metres;
    }
}
