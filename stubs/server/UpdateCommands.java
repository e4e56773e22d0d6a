// Stand-in replacement of the app's chat server, for runs and tests: the app update files, served on the
// JSON port's HTTP side at the address Utils.download uses (DOWN_URL + type + "/" + name):
//   GET /app/src/update/version.xml -> <update>, then lines 1-4 <versionCode>, <name> (the apk),
//        <url> (its download address), <msg> (the notes, line breaks as "；"), then </update>;
//        404 while no release is published
//   GET /app/src/apk/<name>          -> the published apk's bytes; 404 for any other name
// A release is published with publish(...), or at start from the system properties chat.update.apk
// (an apk file), chat.update.code and chat.update.notes.
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public final class UpdateCommands implements WebApi.Raw {
    private static final String VERSION = "/app/src/update/version.xml", APK = "/app/src/apk/";

    private record Release(int code, String name, byte[] apk, String notes) {}

    private volatile Release release;

    UpdateCommands() {
        String apk = System.getProperty("chat.update.apk");
        if (apk == null) return;
        try {
            publish(Integer.getInteger("chat.update.code", 1), Path.of(apk).getFileName().toString(),
                    Files.readAllBytes(Path.of(apk)), System.getProperty("chat.update.notes", ""));
        } catch (IOException e) {
            ChatServer.log("chat.update.apk not readable: " + e);
        }
    }

    /** Makes this the release that version.xml describes and the apk address serves. */
    public void publish(int versionCode, String apkName, byte[] apk, String notes) {
        release = new Release(versionCode, apkName, apk.clone(), notes);
        ChatServer.log("update published: " + versionCode + " " + apkName + " (" + apk.length + " bytes)");
    }

    @Override
    public boolean serve(Http req, OutputStream out) throws IOException {
        Release r = release;
        if (req.path.equals(VERSION)) {
            if (r == null) {
                Http.reply(out, 404, Http.TEXT, "no release");
            } else {
                Http.reply(out, 200, "text/xml; charset=utf-8", "<update>\n<versionCode>" + r.code + "</versionCode>\n<name>" + r.name
                        + "</name>\n<url>http://" + req.headers.getOrDefault("host", "") + APK + r.name + "</url>\n<msg>"
                        + r.notes.replaceAll("\r?\n", "；") + "</msg>\n</update>\n");
            }
            return true;
        }
        if (req.path.startsWith(APK)) {
            if (r == null || !req.path.equals(APK + r.name)) {
                Http.reply(out, 404, Http.TEXT, "not found");
            } else {
                Http.reply(out, 200, "application/vnd.android.package-archive", r.apk);
            }
            return true;
        }
        return false;
    }
}
