/*
 * Receives text frames from a Netty channel, compacts the whitespace around JSON punctuation, and
 * hands each frame to a Handler bound to the main looper. That Handler turns the command named at
 * the start of the frame into an in-app broadcast. channelRead0 runs on the Netty thread and only
 * normalizes and posts; the routing in mHandler runs later on the main thread. Each broadcast
 * carries the whole normalized frame as a string extra, and every send goes through a
 * ContextWrapper that pins the intent to the app's own package. Connection events also reset
 * NettySocket.count when the channel opens and set NettySocket.mChannel to null when it closes.
 */
package com.alroria.nettySocket;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * Extends SimpleChannelInboundHandler<String>, so only messages already decoded to String by
 * earlier pipeline handlers reach channelRead0; other message types are passed further along the
 * pipeline untouched.
 */
public class MyClientHandler extends SimpleChannelInboundHandler<String> {
    /**
     * Always the package-restricting wrapper built in the constructor, never the raw context
     * passed in; every broadcast in handleMessage goes through it.
     */
    private Context context;
    private String TAG = "SocketClient";

    /**
     * Wraps the given context instead of storing it directly, so the overridden sendBroadcast can
     * stamp each intent before delivery. The wrapper keeps a reference to the passed context for
     * as long as this handler lives.
     */
    public MyClientHandler(Context context) {
        this.context = new ContextWrapper(context) {
            @Override
            public void sendBroadcast(Intent intent) {
                // Setting the package to the app's own package name limits delivery to receivers
                // inside this app, so the implicit com.zhyg.client actions do not reach other
                // installed apps. The intent object is changed in place before being passed on.
                intent.setPackage(getPackageName());
                super.sendBroadcast(intent);
            }
        };
    }

    /**
     * Runs on the Netty event-loop thread once per decoded String. It does no routing itself; it
     * normalizes the text and posts it to mHandler, so all routing and broadcasting happen on the
     * main thread.
     */
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, String msg) throws Exception {
        try{
            // The replacements remove whitespace only in the listed pairings, such as after an
            // opening brace, colon or comma when a quote follows. Whitespace before a colon or
            // comma is kept. Example: { "cmd": "login", "ok": 1 } becomes {"cmd":"login","ok": 1
            // }, because the space after the second colon is followed by a digit, not a quote or
            // bracket. The patterns also act inside string values.
            Log.i(TAG,"收到的数据：-"+msg+"--");
            // strip the whitespace around JSON punctuation so the command prefix can be matched literally
            String s = msg.trim().replaceAll("\\{\\s+\"","\\{\"")
                    .replaceAll(":\\s+\"",":\"")
                    .replaceAll(":\\s+\\[",":\\[")
                    .replaceAll(",\\s+\"",",\"")
                    .replaceAll("\"\\s+\\}","\"\\}")
                    .replaceAll(",\\s+\\{",",\\{")
                    .replaceAll("\\[\\s+\\{","\\[\\{")
                    .replaceAll("\\}\\s+\\]","\\}\\]")
                    .replaceAll("\\]\\s+\\}","\\]\\}")
                    .replaceAll("\n","");
            // The frame travels in a Bundle under the key msg, which handleMessage reads back. A
            // bare Message with no what or obj is enough because handleMessage never looks at
            // either.
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("msg", s);
            message.setData(bundle);
            // sendMessage only queues the message, and the main thread handles it later, so an
            // exception thrown during routing is not caught by the surrounding try block.
            mHandler.sendMessage(message);
        }catch (Exception e){
            // Failures while normalizing or posting are logged and swallowed here, so they are not
            // propagated along the pipeline.
            Log.e(TAG,"-接收出错-"+e.toString()+"--");
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper, so handleMessage runs on the main thread whichever thread creates
     * this handler and whichever thread calls sendMessage. It is a public field, so other code can
     * post a Bundle with a msg string to trigger the same routing.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Holds the command prefix of the frame being routed. It is overwritten at the start of
        // every handleMessage call and read only inside it, and all those calls run on the main
        // thread.
        private String str;

        // Routes one normalized frame by finding its command prefix and comparing it against the
        // known prefixes. The full frame is then broadcast under the matching action. A frame
        // whose prefix matches nothing sends no broadcast; only the log line below records it.
        public void handleMessage(android.os.Message msg) {
            String serverMsg = msg.getData().getString("msg");
            // The base Handler.handleMessage does nothing, so this call has no effect on the
            // routing result.
            super.handleMessage(msg);
            Log.e(TAG,"serverserverserver"+serverMsg);
            // Precondition: the Bundle must hold a non-null msg string, which channelRead0 always
            // supplies. A Message posted without one makes this constructor throw
            // NullPointerException on the main thread.
            StringBuffer msg_strb = new StringBuffer(serverMsg);
            // the text before the first "\"," holds the command, e.g. {"cmd":"login
            int index = msg_strb.indexOf("\",");
            // The prefix rule needs cmd to be the first key, with its value followed directly by a
            // quote and a comma. A frame with only a command, such as {"cmd":"alive"}, has no such
            // pair. A frame like {"id":"1","cmd":"login"} yields {"id":"1 and matches no branch.
            if (index != -1){
                 str = msg_strb.substring(0,index);
            } else {
                // Every prefix below starts with {"cmd":", so the value wrong never matches, and
                // the whole chain falls through without broadcasting.
                str = "wrong";
            }
            // Comparisons use equals on the whole prefix, not startsWith, so similar names do not
            // collide. For example, {"cmd":"unReadMsgQ takes only the unReadMsgQ branch, never
            // unReadMsg. The chain is tested top to bottom and stops at the first equal prefix.
            if (str.equals("{\"cmd\":\"login")) {
                // Each branch puts the whole normalized frame, not just the command, into a string
                // extra. A receiver must register for the exact action and read the extra under
                // that branch's key.
                Intent login_intent = new Intent("com.zhyg.client.login");
                login_intent.putExtra("login",serverMsg);
                context.sendBroadcast(login_intent);
            }else if (str.equals("{\"cmd\":\"register")){
                Intent reg_intent = new Intent("com.zhyg.client.register");
                reg_intent.putExtra("register",serverMsg);
                context.sendBroadcast(reg_intent);
            }else if (str.equals("{\"cmd\":\"FList")){
                Intent friendlist_intent = new Intent("com.zhyg.client.friendlist");
                friendlist_intent.putExtra("friendlist",serverMsg);
                context.sendBroadcast(friendlist_intent);
            }else if (str.equals("{\"cmd\":\"addF")){
                Intent addfriend_intent = new Intent("com.zhyg.client.addfriend");
                addfriend_intent.putExtra("addfriend",serverMsg);
                context.sendBroadcast(addfriend_intent);
            }else if (str.equals("{\"cmd\":\"delF")){
                Intent removefriend_intent = new Intent("com.zhyg.client.removefriend");
                removefriend_intent.putExtra("removefriend",serverMsg);
                context.sendBroadcast(removefriend_intent);
            }else if (str.equals("{\"cmd\":\"sendMsg")){
                Intent sendMsg_intent = new Intent("com.zhyg.client.sendMsg");
                sendMsg_intent.putExtra("sendMsg",serverMsg);
                context.sendBroadcast(sendMsg_intent);
            }else if (str.equals("{\"cmd\":\"msg")){
                Intent msg_intent = new Intent("com.zhyg.client.msg");
                msg_intent.putExtra("msg",serverMsg);
                context.sendBroadcast(msg_intent);
            }else if (str.equals("{\"cmd\":\"sysMsg")){
                Intent sys_intent = new Intent("com.zhyg.client.sys");
                sys_intent.putExtra("sys",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"unReadMsg")){
                Intent sys_intent = new Intent("com.zhyg.client.unReadMsg");
                sys_intent.putExtra("unReadMsg",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"unReadMsgQ")){
                Intent sys_intent = new Intent("com.zhyg.client.unReadMsgQ");
                sys_intent.putExtra("unReadMsgQ",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"unReadMsgZ")){
                Intent sys_intent = new Intent("com.zhyg.client.unReadMsgZ");
                sys_intent.putExtra("unReadMsgZ",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"addG")){
                Intent sys_intent = new Intent("com.zhyg.client.addgroup");
                sys_intent.putExtra("addgroup",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"changeG")){
                Intent sys_intent = new Intent("com.zhyg.client.changeGroup");
                sys_intent.putExtra("changeGroup",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"delG")){
                Intent sys_intent = new Intent("com.zhyg.client.removegroup");
                sys_intent.putExtra("removegroup",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"changeF")){
                Intent sys_intent = new Intent("com.zhyg.client.changeF_G");
                sys_intent.putExtra("changeF_G",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"Hmsg")){
                Intent sys_intent = new Intent("com.zhyg.client.Hmsg");
                sys_intent.putExtra("Hmsg",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"Gmsg")){
                Intent sys_intent = new Intent("com.zhyg.client.Gmsg");
                sys_intent.putExtra("Gmsg",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"createQ")){
                Intent sys_intent = new Intent("com.zhyg.client.createQ");
                sys_intent.putExtra("createQ",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"changeQ")){
                Intent sys_intent = new Intent("com.zhyg.client.changeQ");
                sys_intent.putExtra("changeQ",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"delQ")){
                Intent sys_intent = new Intent("com.zhyg.client.delQ");
                sys_intent.putExtra("delQ",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"QList")){
                Intent sys_intent = new Intent("com.zhyg.client.QList");
                sys_intent.putExtra("QList",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"GList")){
                Intent sys_intent = new Intent("com.zhyg.client.GList");
                sys_intent.putExtra("GList",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"changeWG_member")){
                Intent sys_intent = new Intent("com.zhyg.client.changeWG_member");
                sys_intent.putExtra("changeWG_member",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"delW_F")){
                Intent sys_intent = new Intent("com.zhyg.client.delW_F");
                sys_intent.putExtra("delW_F",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"changeW_G")){
                Intent sys_intent = new Intent("com.zhyg.client.changeW_G");
                sys_intent.putExtra("changeW_G",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"delW_G")){
                Intent sys_intent = new Intent("com.zhyg.client.delW_G");
                sys_intent.putExtra("delW_G",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"addW_G")){
                Intent sys_intent = new Intent("com.zhyg.client.addW_G");
                sys_intent.putExtra("addW_G",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"joinW_G")){
                Intent sys_intent = new Intent("com.zhyg.client.joinW_G");
                sys_intent.putExtra("joinW_G",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"joinWG")){
                Intent sys_intent = new Intent("com.zhyg.client.joinWG");
                sys_intent.putExtra("joinWG",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"userinfo")){
                Intent sys_intent = new Intent("com.zhyg.client.userinfo");
                sys_intent.putExtra("userinfo",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"getU")){
                Intent sys_intent = new Intent("com.zhyg.client.getU");
                sys_intent.putExtra("getU",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"getLocation")){
                Intent sys_intent = new Intent("com.zhyg.client.getLocation");
                sys_intent.putExtra("getLocation",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"change_userInfo")){
                Intent sys_intent = new Intent("com.zhyg.client.change_userInfo");
                sys_intent.putExtra("change_userInfo",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"addF_B")){
                Intent sys_intent = new Intent("com.zhyg.client.addF_B");
                sys_intent.putExtra("addF_B",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"addQ_B")){
                Intent sys_intent = new Intent("com.zhyg.client.addQ_B");
                sys_intent.putExtra("addQ_B",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"select_Location")){
                Intent sys_intent = new Intent("com.zhyg.client.select_Location");
                sys_intent.putExtra("select_Location",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"alive")){
                Log.e(TAG,"-alive心跳--"+str+"--");
                Intent sys_intent = new Intent("com.zhyg.client.alive");
                sys_intent.putExtra("alive",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"task")){
                Intent sys_intent = new Intent("com.zhyg.client.task");
                sys_intent.putExtra("task",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"gettasklist")){
                Intent sys_intent = new Intent("com.zhyg.client.gettasklist");
                sys_intent.putExtra("gettasklist",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"sendtaskmsg")){
                Intent sys_intent = new Intent("com.zhyg.client.sendtaskmsg");
                sys_intent.putExtra("sendtaskmsg",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"gettaskmsg")){
                Intent sys_intent = new Intent("com.zhyg.client.gettaskmsg");
                sys_intent.putExtra("gettaskmsg",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"autoplay")){
                Intent sys_intent = new Intent("com.zhyg.client.autoplay");
                sys_intent.putExtra("autoplay",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"MGList")){
                Intent sys_intent = new Intent("com.zhyg.client.MGList");
                sys_intent.putExtra("MGList",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"changeMG_member")){
                Intent sys_intent = new Intent("com.zhyg.client.changeMG_member");
                sys_intent.putExtra("changeMG_member",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"delM_F")){
                Intent sys_intent = new Intent("com.zhyg.client.delM_F");
                sys_intent.putExtra("delM_F",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"addM_G")){
                Intent sys_intent = new Intent("com.zhyg.client.addM_G");
                sys_intent.putExtra("addM_G",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"changeM_G")){
                Intent sys_intent = new Intent("com.zhyg.client.changeM_G");
                sys_intent.putExtra("changeM_G",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"delM_G")){
                Intent sys_intent = new Intent("com.zhyg.client.delM_G");
                sys_intent.putExtra("delM_G",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"joinM_G")){
                Intent sys_intent = new Intent("com.zhyg.client.joinM_G");
                sys_intent.putExtra("joinM_G",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"joinMG")){
                Intent sys_intent = new Intent("com.zhyg.client.joinMG");
                sys_intent.putExtra("joinMG",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"snapshot")){
                Intent sys_intent = new Intent("com.zhyg.client.snapshot");
                sys_intent.putExtra("snapshot",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"sign")){
                Intent sys_intent = new Intent("com.zhyg.client.sign");
                sys_intent.putExtra("sign",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"add_manager")){
                Intent sys_intent = new Intent("com.zhyg.client.add_manager");
                sys_intent.putExtra("add_manager",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"Amsg")){
                Intent sys_intent = new Intent("com.zhyg.client.Amsg");
                sys_intent.putExtra("Amsg",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"Alist")){
                Intent sys_intent = new Intent("com.zhyg.client.Alist");
                sys_intent.putExtra("Alist",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"getU")){
                Intent sys_intent = new Intent("com.zhyg.client.getU");
                sys_intent.putExtra("getU",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"GList")){
                Intent sys_intent = new Intent("com.zhyg.client.GList");
                sys_intent.putExtra("GList",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"startvideo")){
                Intent sys_intent = new Intent("com.zhyg.client.startvideo");
                sys_intent.putExtra("startvideo",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"video")){
                Intent sys_intent = new Intent("com.zhyg.client.video");
                sys_intent.putExtra("video",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"isvideo")){
                Intent sys_intent = new Intent("com.zhyg.client.isvideo");
                sys_intent.putExtra("isvideo",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"replyvideo")){
                Intent sys_intent = new Intent("com.zhyg.client.replyvideo");
                sys_intent.putExtra("replyvideo",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"endvideo")){
                Intent sys_intent = new Intent("com.zhyg.client.endvideo");
                sys_intent.putExtra("endvideo",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"end_video")){
                Intent sys_intent = new Intent("com.zhyg.client.end_video");
                sys_intent.putExtra("end_video",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"meeting")){
                Intent sys_intent = new Intent("com.zhyg.client.meeting");
                sys_intent.putExtra("meeting",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"startvoice")){
                Intent sys_intent = new Intent("com.zhyg.client.startvoice");
                sys_intent.putExtra("startvoice",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"voice")){
                Intent sys_intent = new Intent("com.zhyg.client.voice");
                sys_intent.putExtra("voice",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"isvoice")){
                Intent sys_intent = new Intent("com.zhyg.client.isvoice");
                sys_intent.putExtra("isvoice",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"replyvoice")){
                Intent sys_intent = new Intent("com.zhyg.client.replyvoice");
                sys_intent.putExtra("replyvoice",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"endvoice")){
                Intent sys_intent = new Intent("com.zhyg.client.endvoice");
                sys_intent.putExtra("endvoice",serverMsg);
                context.sendBroadcast(sys_intent);
            }else if (str.equals("{\"cmd\":\"end_voice")){
                Intent sys_intent = new Intent("com.zhyg.client.end_voice");
                sys_intent.putExtra("end_voice",serverMsg);
                context.sendBroadcast(sys_intent);
            }

        }
    };

    /**
     * Called when the connection is established. It sets the static NettySocket.count back to 0
     * before passing the event on, so the reset happens once per successful connect.
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        System.out.println("Client active");
        NettySocket.count =0;
        Log.i(TAG,"-Client active-");
        // Passing the event on lets later handlers in the pipeline also see channelActive.
        super.channelActive(ctx);
    }

    /**
     * Called once the channel closes. It sets the static NettySocket.mChannel to null on every
     * close, without checking which channel it currently holds, so code that reads it afterwards
     * sees null.
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        System.out.println("Client close ");
        Log.i(TAG,"-Client close -");
        NettySocket.mChannel=null;
        super.channelInactive(ctx);
    }
}
