// Stand-in replacement of the app's chat server, for runs and tests: the HTTP GET endpoints served on
// the JSON port (the app calls http://HOST:PORT/getcaptcha etc. on the same port as the TCP link).
//   /getcaptcha?u=&pwd=&t=0|1|2      -> {"result":"1|2|3|4"}  (see Accounts.requestCaptcha)
//   /validate?u=&pwd=&captcha=       -> {"result":"1|2|3|4"}  (see Accounts.validate)
//   /reg?data=<URL-encoded Base64 of {"cmd":"register","object":{...}} + "\0\r\n">
//                                    -> {"cmd":"register","result":"1|401|402|403"}
//   /forget?u=&pwd=<new md5md5>&captcha=<t=2 code> -> plain "1" changed, "0" not
// More endpoints: add a route to the map in the constructor.
package server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

final class WebApi {
    /** A route returns {status, content type, body}. */
    private final Map<String, Function<Http, String[]>> routes = new ConcurrentHashMap<>();
    private final Accounts accounts;

    WebApi(Accounts accounts) {
        this.accounts = accounts;
        routes.put("/getcaptcha", r -> json(Json.of("result",
                accounts.requestCaptcha(r.param("u").trim(), r.param("pwd").trim(), r.param("t")))));
        routes.put("/validate", r -> json(Json.of("result",
                accounts.validate(r.param("u").trim(), r.param("pwd").trim(), r.param("captcha")))));
        routes.put("/reg", r -> json(Json.msg("register", "result", register(r.param("data")))));
        // The body must not contain "result": the app sends bodies with "1" / "0" to the reset screen.
        routes.put("/forget", r -> new String[]{"200", Http.TEXT,
                accounts.reset(r.param("u").trim(), r.param("pwd").trim(), r.param("captcha")) ? "1" : "0"});
    }

    void route(String path, Function<Http, String[]> handler) {
        routes.put(path, handler);
    }

    void serve(InputStream in, OutputStream out) throws IOException {
        Http req = Http.read(in);
        if (req == null) return;
        ChatServer.log("http " + req.method + " " + req.path + " " + req.query);
        Function<Http, String[]> route = routes.get(req.path);
        String[] res = route == null ? new String[]{"404", Http.TEXT, "not found"} : route.apply(req);
        ChatServer.log("http -> " + res[2]);
        Http.reply(out, Integer.parseInt(res[0]), res[1], res[2]);
    }

    private static String[] json(JsonObject o) {
        return new String[]{"200", Http.JSON, o.toString()};
    }

    /** Decodes /reg's data parameter and registers its object. */
    private String register(String data) {
        try {
            // '+' may arrive decoded to ' ' if the client did not URL-encode; the MIME decoder skips line breaks.
            String text = new String(Base64.getMimeDecoder().decode(data.replace(' ', '+')), StandardCharsets.UTF_8);
            int start = text.indexOf('{'), end = text.lastIndexOf('}');
            JsonObject req = start < 0 || end < start ? null : Json.parse(text.substring(start, end + 1));
            JsonObject object = Json.obj(req, "object");
            if (object == null || !Json.str(req, "cmd").equals("register")) return "401";
            return accounts.register(object);
        } catch (IllegalArgumentException e) {
            return "401";
        }
    }
}
