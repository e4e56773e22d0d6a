// Stand-in replacement of the app's chat server, for runs and tests: small JSON helpers (Gson based)
// and the wire form of a server -> app message.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

public final class Json {
    private Json() {}

    /** Parses a JSON object; null if the text is not one. */
    public static JsonObject parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The value of key as a string ("" if absent or null; non-primitive values as JSON text). */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The value of key as an object, or null. */
    public static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** Builds an object from key/value pairs; values are JsonElements, or anything else as a string. */
    public static JsonObject of(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add(kv[i].toString(), element(kv[i + 1]));
        return o;
    }

    /** A server message: {"cmd":cmd, ...pairs}. */
    public static JsonObject msg(String cmd, Object... kv) {
        JsonObject o = of(kv);
        JsonObject m = new JsonObject();
        m.addProperty("cmd", cmd);
        for (Map.Entry<String, JsonElement> e : o.entrySet()) m.add(e.getKey(), e.getValue());
        return m;
    }

    static JsonElement element(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        return new JsonPrimitive(v.toString());
    }

    /**
     * The text sent to the app for one message, without the end marker. The app dispatches on the text
     * before the first {@code ",} so "cmd" must be the first key, written {@code {"cmd":"name",}, and
     * another key must follow. It splits messages on the characters backtick and pipe, so those are
     * written as JSON escapes (they can only occur inside strings).
     */
    public static String wire(JsonObject msg) {
        JsonElement cmd = msg.get("cmd");
        if (cmd == null || !cmd.isJsonPrimitive() || msg.size() < 2)
            throw new IllegalArgumentException("a server message needs \"cmd\" and one more key: " + msg);
        JsonObject m = msg;
        if (!"cmd".equals(msg.keySet().iterator().next())) {
            m = new JsonObject();
            m.add("cmd", cmd);
            for (Map.Entry<String, JsonElement> e : msg.entrySet()) if (!e.getKey().equals("cmd")) m.add(e.getKey(), e.getValue());
        }
        return m.toString().replace("`", "\\u0060").replace("|", "\\u007c");
    }
}
