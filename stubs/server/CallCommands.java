// Stand-in replacement of the app's chat server, for runs and tests: voice and video calls between two
// accounts (<t> is "video" or "voice"), and the media relay their binary links (VSocketConn) use.
// JSON link:
//   start<t> {"id","toU":[peer]} -> {"cmd":"start<t>","result":"1","id":<session, 10 hex digits>}; "401" the
//            link is not logged in as id, "418" the peer is not online, "421" either is in a call (then "id":"").
//            The peer gets {"cmd":"<t>","fromU":id,"fromName","time":epoch seconds,"address":the request's,
//            "port":the relay's port,"id":session}.
//   is<t>    {"id":callee,"fromU":caller,"isagree":"1|0","port","address"} -> {"cmd":"is<t>","result":"1"}, "404"
//            no such ringing call; the caller gets {"cmd":"reply<t>","fromU":callee,"isagree","id":session}.
//            Refusing ends the call: the caller's media link is told its StartCall failed.
//   end<t>   {"id","toU":[peer]} -> {"cmd":"end<t>","result":"1|404"}; the call ends as below.
// Media relay (its own port; the app's FCS frames: FF FF, length, msg id, own number, peer number, control,
// data, 0D 0A, numbers 6 bytes low first):
//   01 StartCall, data = the session: the session must be a call whose two parties are the frame's numbers.
//      The reply (01, result 01) goes to both links once both have joined and the callee has accepted;
//      an unknown or ended call gets result 00 at once.
//   02 video, 03 voice from a joined link: passed unchanged to the other side's link.
//   04 EndCall (or end<t>, or a joined link closing): both links get the end reply (04, result 01) and the
//      other party gets {"cmd":"end_<t>","fromU":who ended,"id":session}. An ended call's EndCall gets no reply.
// Replies: FF FF | length | 4 zero bytes (id) | 6 zero bytes | control | 01 | result | 0D 0A.
package server;

import com.google.gson.JsonElement;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class CallCommands {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final ChatServer server;
    private final Map<String, Call> calls = new HashMap<>(); // by session; guarded by this

    private static final class Call {
        final String session, type, caller, callee;
        boolean accepted;
        Link callerLink, calleeLink;

        Call(String session, String type, String caller, String callee) {
            this.session = session;
            this.type = type;
            this.caller = caller;
            this.callee = callee;
        }

        String other(String account) { return account.equals(caller) ? callee : caller; }
    }

    /** One media connection; joined to a call by its StartCall. */
    private static final class Link {
        final OutputStream out;
        Call call;
        String account;

        Link(OutputStream out) { this.out = out; }

        synchronized void send(byte[] frame) {
            try {
                out.write(frame);
                out.flush();
            } catch (IOException ignored) {
                // the link is gone; its reader ends the call
            }
        }
    }

    private CallCommands(ChatServer server) { this.server = server; }

    static CallCommands install(ChatServer server) {
        CallCommands c = new CallCommands(server);
        for (String t : new String[]{"video", "voice"}) {
            server.command("start" + t, (s, req) -> c.start(s, t, Json.str(req, "id").trim(), first(req.get("toU")), Json.str(req, "address")));
            server.command("is" + t, (s, req) -> c.answer(s, t, Json.str(req, "id").trim(), Json.str(req, "fromU").trim(), Json.str(req, "isagree")));
            server.command("end" + t, (s, req) -> {
                String id = Json.str(req, "id").trim();
                Call call = id.equals(s.account()) ? c.find(t, id, first(req.get("toU")), false) : null;
                if (call != null) c.end(call, id);
                s.send(Json.msg("end" + t, "result", call != null ? "1" : "404"));
            });
        }
        return c;
    }

    private void start(Session s, String t, String id, String peer, String address) throws Exception {
        String result, session = "";
        synchronized (this) {
            result = !id.equals(s.account()) ? "401" : server.online(peer) == null ? "418" : busy(id) || busy(peer) ? "421" : "1";
            if (result.equals("1")) {
                do {
                    session = String.format("%010x", RANDOM.nextLong() & 0xFFFFFFFFFFL);
                } while (calls.containsKey(session));
                calls.put(session, new Call(session, t, id, peer));
            }
        }
        s.send(Json.msg("start" + t, "result", result, "id", session));
        if (result.equals("1")) {
            Accounts.User user = server.accounts().user(id);
            server.deliver(peer, Json.msg(t, "fromU", id, "fromName", user == null ? id : user.name(), "time",
                    String.valueOf(System.currentTimeMillis() / 1000), "address", address, "port", String.valueOf(server.mediaPort()), "id", session));
        }
    }

    private void answer(Session s, String t, String callee, String caller, String agree) {
        Call call = callee.equals(s.account()) ? find(t, caller, callee, true) : null;
        s.send(Json.msg("is" + t, "result", call != null ? "1" : "404"));
        if (call == null) return;
        server.deliver(caller, Json.msg("reply" + t, "fromU", callee, "isagree", agree, "id", call.session));
        synchronized (this) {
            if (agree.equals("1")) {
                call.accepted = true;
                ready(call);
                return;
            }
            calls.remove(call.session); // refused
            if (call.callerLink != null) {
                call.callerLink.send(reply(1, 0));
                call.callerLink.call = null;
            }
        }
    }

    /** The call of type t from caller to callee (either way round unless ringing), null if none. */
    private synchronized Call find(String t, String caller, String callee, boolean ringing) {
        for (Call c : calls.values()) {
            if (c.type.equals(t) && (c.caller.equals(caller) && c.callee.equals(callee)
                    || !ringing && c.caller.equals(callee) && c.callee.equals(caller)) && !(ringing && c.accepted)) return c;
        }
        return null;
    }

    private boolean busy(String account) {
        for (Call c : calls.values()) if (c.caller.equals(account) || c.callee.equals(account)) return true;
        return false;
    }

    /** Both links joined and the call accepted: both get the StartCall reply. */
    private void ready(Call c) {
        if (c.accepted && c.callerLink != null && c.calleeLink != null) {
            c.callerLink.send(reply(1, 1));
            c.calleeLink.send(reply(1, 1));
        }
    }

    /** Ends the call: both links get the end reply, the party other than by gets end_<type>. */
    private void end(Call c, String by) {
        synchronized (this) {
            if (calls.remove(c.session) == null) return;
            for (Link l : new Link[]{c.callerLink, c.calleeLink}) {
                if (l != null) {
                    l.send(reply(4, 1));
                    l.call = null;
                }
            }
        }
        ChatServer.log("call " + c.session + " ended by " + by);
        server.deliver(c.other(by), Json.msg("end_" + c.type, "fromU", by, "id", c.session));
    }

    // ---- the media relay ---------------------------------------------------------------------------

    /** Serves one media connection until it closes. */
    void relay(Socket socket) throws IOException {
        socket.setTcpNoDelay(true);
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        Link link = new Link(socket.getOutputStream());
        try {
            for (int prev = 0, b; (b = in.read()) != -1; prev = b) {
                if (prev != 0xFF || b != 0xFF) continue; // to the next frame start
                int len = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                if (len < 24) continue;
                byte[] f = new byte[len];
                f[0] = f[1] = (byte) 0xFF;
                f[2] = (byte) len;
                f[3] = (byte) (len >> 8);
                in.readFully(f, 4, len - 4);
                frame(link, f);
                b = 0;
            }
        } catch (EOFException ignored) {
            // closed in the middle of a frame
        } finally {
            Call c = link.call;
            if (c != null) end(c, link.account);
        }
    }

    private void frame(Link link, byte[] f) {
        String own = number(f, 8), peer = number(f, 14);
        int control = f[20];
        if (control == 2 || control == 3) {
            Link to = null;
            synchronized (this) {
                Call c = link.call;
                if (c != null && c.accepted && c.callerLink != null && c.calleeLink != null) to = link == c.callerLink ? c.calleeLink : c.callerLink;
            }
            if (to != null) to.send(f);
            return;
        }
        if (control != 1 && control != 4 || f.length < 29) return;
        StringBuilder session = new StringBuilder();
        for (int i = 22; i < 27; i++) session.append(String.format("%02x", f[i] & 0xFF));
        Call c;
        boolean joined;
        synchronized (this) {
            c = calls.get(session.toString());
            boolean party = c != null && (c.caller.equals(own) && c.callee.equals(peer) || c.callee.equals(own) && c.caller.equals(peer));
            if (!party) c = null;
            if (control == 1) {
                if (c == null) {
                    link.send(reply(1, 0));
                    return;
                }
                link.call = c;
                link.account = own;
                if (own.equals(c.caller)) c.callerLink = link;
                else c.calleeLink = link;
                ready(c);
                return;
            }
            joined = c != null && link.call == c;
        }
        if (c == null) return; // already ended
        end(c, own);
        if (!joined) link.send(reply(4, 1));
    }

    /** The 6-byte number at off (low byte first), as decimal digits. */
    private static String number(byte[] f, int off) {
        long n = 0;
        for (int i = 5; i >= 0; i--) n = n << 8 | (f[off + i] & 0xFF);
        return Long.toString(n);
    }

    private static byte[] reply(int control, int result) {
        byte[] r = new byte[19];
        r[0] = r[1] = (byte) 0xFF;
        r[2] = 19;
        r[14] = (byte) control;
        r[15] = 1;
        r[16] = (byte) result;
        r[17] = 0x0D;
        r[18] = 0x0A;
        return r;
    }

    private static String first(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonArray()) return e.getAsJsonArray().size() == 0 ? "" : e.getAsJsonArray().get(0).getAsString().trim();
        return e.getAsString().trim();
    }
}
