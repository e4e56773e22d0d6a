/*
 * Keeps one TCP connection to a server for the whole app, reads its text on a background thread,
 * cuts it into messages ended by the "`|`" marker, and rebroadcasts each one inside the app
 * according to its cmd prefix. onCreate sets up the speech and map SDKs, stores the instance in sc
 * and builds the reader thread without starting it; startReader starts it. The thread calls
 * reconnect, which opens the socket through connect and fills the static in and out streams. It
 * then loops on readLine, buffers partial messages, filters them with dataFilter and posts each
 * one to mHandler.
 */
package com.alroria.internet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.iflytek.cloud.SpeechUtility;
import com.alroria.datum.Datum;
import com.alroria.interfaces.JsInterface;
import com.veltatec.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class socketConn extends Application {
    // 主机设置: 系统属性 veltatec.host(及 veltatec.port、veltatec.sqlport)把各服务器指向本机, 缺省为下列地址
    public static String SqlHost = System.getProperty("veltatec.host", "db.example");
    public static String SqlPort = System.getProperty("veltatec.sqlport", "20007");
    /**
     * Final, so connect and url use the value read at class load; url applies it only when the
     * property is actually set.
     */
    public static final String HOST = System.getProperty("veltatec.host", "203.0.113.10");
    /**
     * Integer.getInteger falls back to 20026 when the property is absent and also when its text
     * cannot be decoded as an integer.
     */
    public static final int PORT = Integer.getInteger("veltatec.port", 20026);
    /**
     * Static socket shared by every instance; connect replaces it and sets it to null when opening
     * fails, and the reader thread reads through it.
     */
    public static Socket socket = null;
    /**
     * Static UTF-8 streams over the socket; connect assigns them only after a connection succeeds.
     */
    private static BufferedReader in = null;
    private static PrintWriter out = null;
    private String serverMsg; /* 接受到的服务器消息 */
    /**
     * Message terminator; the reader splits its buffer on it through Pattern.quote, because "|"
     * would otherwise act as regex alternation.
     */
    private static String end = "`|`";
    /**
     * Set to this in onCreate and returned by getSocketConn.
     */
    private static socketConn sc;
    private String userid, pwd, account, uname;
    /**
     * Changed only through setConnected; reconnect sets it true when a socket object already
     * exists and false when that step throws.
     */
    private boolean isConnected = false;
    /**
     * Built in onCreate but not started there; startReader starts it, or swaps in a fresh Thread
     * once it has terminated.
     */
    public static Thread socketServer;
    /**
     * Once setFilter has run, every message in dataFilter passes through stringFilter with regEx;
     * no method here turns it back off.
     */
    private boolean isOpenFilter = false;// 是否开启消息过滤
    private String regEx = "";
    /**
     * Loop flag for the reader; run sets it true on each start, and setting it false ends the loop
     * after the current readLine returns.
     */
    public static boolean bl_run = true;
    private static String TAG = "DemoClient";

    @Override
    public void sendBroadcast(Intent intent) {
        // Limiting the intent to this package keeps every broadcast from mHandler inside the app;
        // the branches below send through this override because Handler has no sendBroadcast of
        // its own.
        intent.setPackage(getPackageName());
        super.sendBroadcast(intent);
    }

    /* 服务器信息发送与接收 */
    public Handler mHandler = new Handler() {
        // Overwritten on every message, so it only holds the prefix of the message being handled.
        private String str;

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String serverMsg = b.getString("msg");
            super.handleMessage(msg);

            Log.w("serverserverserver", "serverserverserver" + serverMsg);

            Log.w("serverserverserver", "-getRoom--*" + Datum.getRoom() + "--");

            // The reader thread always puts a non-null "msg", which StringBuffer needs here.
            StringBuffer msg_strb = new StringBuffer(serverMsg);
            // The cmd name is cut at the first quote-comma pair. For {"cmd":"login","code":1} the
            // index lands on the quote after login, so str is {"cmd":"login and the first branch
            // matches; {"cmd":"login"} with no later field yields "wrong".
            int index = msg_strb.indexOf("\",");
            if (index != -1) {
                str = msg_strb.substring(0, index);
            } else {
                str = "wrong";
            }

            // Branches compare the whole prefix with equals, so unReadMsg, unReadMsgQ and
            // unReadMsgZ stay apart. The first equal branch wins, and a prefix matching none,
            // including "wrong", is dropped without a broadcast. Each branch sends the raw JSON
            // text as an extra whose key equals the last segment of its action name.
            if (str.equals("{\"cmd\":\"login")) {
                Intent login_intent = new Intent("com.zhyg.client.login");
                login_intent.putExtra("login", serverMsg);
                sendBroadcast(login_intent);
            } else if (str.equals("{\"cmd\":\"register")) {
                Intent reg_intent = new Intent("com.zhyg.client.register");
                reg_intent.putExtra("register", serverMsg);
                sendBroadcast(reg_intent);
            } else if (str.equals("{\"cmd\":\"FList")) {
                Intent friendlist_intent = new Intent("com.zhyg.client.friendlist");
                friendlist_intent.putExtra("friendlist", serverMsg);
                sendBroadcast(friendlist_intent);
            } else if (str.equals("{\"cmd\":\"addF")) {
                Intent addfriend_intent = new Intent("com.zhyg.client.addfriend");
                addfriend_intent.putExtra("addfriend", serverMsg);
                sendBroadcast(addfriend_intent);
            } else if (str.equals("{\"cmd\":\"delF")) {
                Intent removefriend_intent = new Intent("com.zhyg.client.removefriend");
                removefriend_intent.putExtra("removefriend", serverMsg);
                sendBroadcast(removefriend_intent);
            } else if (str.equals("{\"cmd\":\"sendMsg")) {
                Intent sendMsg_intent = new Intent("com.zhyg.client.sendMsg");
                sendMsg_intent.putExtra("sendMsg", serverMsg);
                sendBroadcast(sendMsg_intent);
            } else if (str.equals("{\"cmd\":\"msg")) {
                Intent msg_intent = new Intent("com.zhyg.client.msg");
                msg_intent.putExtra("msg", serverMsg);
                sendBroadcast(msg_intent);
            } else if (str.equals("{\"cmd\":\"sysMsg")) {
                Intent sys_intent = new Intent("com.zhyg.client.sys");
                sys_intent.putExtra("sys", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"unReadMsg")) {
                Intent sys_intent = new Intent("com.zhyg.client.unReadMsg");
                sys_intent.putExtra("unReadMsg", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"unReadMsgQ")) {
                Intent sys_intent = new Intent("com.zhyg.client.unReadMsgQ");
                sys_intent.putExtra("unReadMsgQ", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"unReadMsgZ")) {
                Intent sys_intent = new Intent("com.zhyg.client.unReadMsgZ");
                sys_intent.putExtra("unReadMsgZ", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"addG")) {
                Intent sys_intent = new Intent("com.zhyg.client.addgroup");
                sys_intent.putExtra("addgroup", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"changeG")) {
                Intent sys_intent = new Intent("com.zhyg.client.changeGroup");
                sys_intent.putExtra("changeGroup", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"delG")) {
                Intent sys_intent = new Intent("com.zhyg.client.removegroup");
                sys_intent.putExtra("removegroup", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"changeF")) {
                Intent sys_intent = new Intent("com.zhyg.client.changeF_G");
                sys_intent.putExtra("changeF_G", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"Hmsg")) {
                Intent sys_intent = new Intent("com.zhyg.client.Hmsg");
                sys_intent.putExtra("Hmsg", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"Gmsg")) {
                Intent sys_intent = new Intent("com.zhyg.client.Gmsg");
                sys_intent.putExtra("Gmsg", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"createQ")) {
                Intent sys_intent = new Intent("com.zhyg.client.createQ");
                sys_intent.putExtra("createQ", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"changeQ")) {
                /* 小群组资料更改 1. 群组名称 2. 群组公告 3. 群组共享文件 */
                Intent sys_intent = new Intent("com.zhyg.client.changeQ");
                sys_intent.putExtra("changeQ", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"delQ")) {
                Intent sys_intent = new Intent("com.zhyg.client.delQ");
                sys_intent.putExtra("delQ", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"QList")) {
                /* 得到指定 用户 所有 小群组列表 */
                Intent sys_intent = new Intent("com.zhyg.client.QList");
                sys_intent.putExtra("QList", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"GList")) {
                /* 得到指定 用户 所有 大群组列表 */
                Intent sys_intent = new Intent("com.zhyg.client.GList");
                sys_intent.putExtra("GList", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"changeWG_member")) {
                /* 工作群通讯协议 */
                Intent sys_intent = new Intent("com.zhyg.client.changeWG_member");
                sys_intent.putExtra("changeWG_member", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"delW_F")) {
                /* 删除工作群中的好友 */
                Intent sys_intent = new Intent("com.zhyg.client.delW_F");
                sys_intent.putExtra("delW_F", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"changeW_G")) {
                /* 在工作群组内 改变群基础资料信息( 1. 群组创建信息 2. 群组共享 3. 群组公告 ) */
                Intent sys_intent = new Intent("com.zhyg.client.changeW_G");
                sys_intent.putExtra("changeW_G", serverMsg);
                sendBroadcast(sys_intent);

            } else if (str.equals("{\"cmd\":\"delW_G")) {
                /* 删除工作群 */
                Intent sys_intent = new Intent("com.zhyg.client.delW_G");
                sys_intent.putExtra("delW_G", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"addW_G")) {
                /* 添加工作群 */
                Intent sys_intent = new Intent("com.zhyg.client.addW_G");
                sys_intent.putExtra("addW_G", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"joinW_G")) {
                /* 添加工作群中的小群 */
                Intent sys_intent = new Intent("com.zhyg.client.joinW_G");
                sys_intent.putExtra("joinW_G", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"joinWG")) {
                /* 添加好友 至 工作群 */
                Intent sys_intent = new Intent("com.zhyg.client.joinWG");
                sys_intent.putExtra("joinWG", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"userinfo")) {
                /* 个人资料 */
                Intent sys_intent = new Intent("com.zhyg.client.userinfo");
                sys_intent.putExtra("userinfo", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"getU")) {
                /* 获取用户信息 */
                Intent sys_intent = new Intent("com.zhyg.client.getU");
                sys_intent.putExtra("getU", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"getLocation")) {
                /* 获取是否在大群组内 */
                Intent sys_intent = new Intent("com.zhyg.client.getLocation");
                sys_intent.putExtra("getLocation", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"change_userInfo")) {
                /* 更改用户信息 */
                Intent sys_intent = new Intent("com.zhyg.client.change_userInfo");
                sys_intent.putExtra("change_userInfo", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"addF_B")) {
                /* 给好友报警 */
                Intent sys_intent = new Intent("com.zhyg.client.addF_B");
                sys_intent.putExtra("addF_B", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"addQ_B")) {
                /* 给小群组好友报警 */
                Intent sys_intent = new Intent("com.zhyg.client.addQ_B");
                sys_intent.putExtra("addQ_B", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"select_Location")) {
                /* 智能推送查看大群组内成员状态 */
                Intent sys_intent = new Intent("com.zhyg.client.select_Location");
                sys_intent.putExtra("select_Location", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"alive")) { /* 心跳 */
                Log.e(TAG, "-alive心跳--" + str + "--");
                Intent sys_intent = new Intent("com.zhyg.client.alive");
                sys_intent.putExtra("alive", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"task")) { /* 点名 */
                Intent sys_intent = new Intent("com.zhyg.client.task");
                sys_intent.putExtra("task", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"gettasklist")) { /* 接收点名数据 */
                Intent sys_intent = new Intent("com.zhyg.client.gettasklist");
                sys_intent.putExtra("gettasklist", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"sendtaskmsg")) { /* 抢答 */
                Intent sys_intent = new Intent("com.zhyg.client.sendtaskmsg");
                sys_intent.putExtra("sendtaskmsg", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"gettaskmsg")) { /* 增加回答列表 */
                Intent sys_intent = new Intent("com.zhyg.client.gettaskmsg");
                sys_intent.putExtra("gettaskmsg", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"autoplay")) { /* 判断状态 */
                Intent sys_intent = new Intent("com.zhyg.client.autoplay");
                sys_intent.putExtra("autoplay", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"MGList")) { /* 得到工作群列表 */
                Intent sys_intent = new Intent("com.zhyg.client.MGList");
                sys_intent.putExtra("MGList", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"changeMG_member")) { /* 工作群通信框架 */
                Intent sys_intent =
                        new Intent("com.zhyg.client.changeMG_member");
                sys_intent.putExtra("changeMG_member", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"delM_F")) { /* 删除工作群 好友 */
                Intent sys_intent = new Intent("com.zhyg.client.delM_F");
                sys_intent.putExtra("delM_F", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"addM_G")) {
                Intent sys_intent = new Intent("com.zhyg.client.addM_G");
                sys_intent.putExtra("addM_G", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"changeM_G")) { /* 修改群基础资料信息 */
                Intent sys_intent = new Intent("com.zhyg.client.changeM_G");
                sys_intent.putExtra("changeM_G", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"delM_G")) { /* 删除工作群 */
                Intent sys_intent = new Intent("com.zhyg.client.delM_G");
                sys_intent.putExtra("delM_G", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"joinM_G")) { /* 加入工作群小群组 */
                Intent sys_intent = new Intent("com.zhyg.client.joinM_G");
                sys_intent.putExtra("joinM_G", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"joinMG")) {
                Intent sys_intent = new Intent("com.zhyg.client.joinMG");
                sys_intent.putExtra("joinMG", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"snapshot")) { /* 抓拍图片 */
                Intent sys_intent = new Intent("com.zhyg.client.snapshot");
                sys_intent.putExtra("snapshot", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"sign")) { /* 电子签到 */
                Intent sys_intent = new Intent("com.zhyg.client.sign");
                sys_intent.putExtra("sign", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"add_manager")) { /* 加入课程群 */
                Intent sys_intent = new Intent("com.zhyg.client.add_manager");
                sys_intent.putExtra("add_manager", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"Amsg")) { /* 课程聊天信息 */
                Intent sys_intent = new Intent("com.zhyg.client.Amsg");
                sys_intent.putExtra("Amsg", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"Alist")) { /* 课程群列表 */
                Intent sys_intent = new Intent("com.zhyg.client.Alist");
                sys_intent.putExtra("Alist", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"getU")) {
                /* 获取用户信息 */
                Intent sys_intent = new Intent("com.zhyg.client.getU");
                sys_intent.putExtra("getU", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"GList")) {
                /* 得到指定 用户 所有 大群组列表 */
                Intent sys_intent = new Intent("com.zhyg.client.GList");
                sys_intent.putExtra("GList", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"startvideo")) {
                /* 视频缓存 */
                Intent sys_intent = new Intent("com.zhyg.client.startvideo");
                sys_intent.putExtra("startvideo", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"video")) {
                /* 申请视频第一帧图片 */
                Intent sys_intent = new Intent("com.zhyg.client.video");
                sys_intent.putExtra("video", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"isvideo")) {
                /* 返回视频第一帧图片 */
                Intent sys_intent = new Intent("com.zhyg.client.isvideo");
                sys_intent.putExtra("isvideo", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"replyvideo")) {
                /* 申请视频 */
                Intent sys_intent = new Intent("com.zhyg.client.replyvideo");
                sys_intent.putExtra("replyvideo", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"endvideo")) {
                /* 管理员端中断发送视频的请求 */
                Intent sys_intent = new Intent("com.zhyg.client.endvideo");
                sys_intent.putExtra("endvideo", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"end_video")) {
                /* 视频会议中断 */
                Intent sys_intent = new Intent("com.zhyg.client.end_video");
                sys_intent.putExtra("end_video", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"meeting")) {
                /* 加入会议 */
                Intent sys_intent = new Intent("com.zhyg.client.meeting");
                sys_intent.putExtra("meeting", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"startvoice")) {
                Intent sys_intent = new Intent("com.zhyg.client.startvoice");
                sys_intent.putExtra("startvoice", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"voice")) {
                /* 申请语音 */
                Intent sys_intent = new Intent("com.zhyg.client.voice");
                sys_intent.putExtra("voice", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"isvoice")) {
                /* 返回语音 */
                Intent sys_intent = new Intent("com.zhyg.client.isvoice");
                sys_intent.putExtra("isvoice", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"replyvoice")) {
                /* 申请语音 */
                Intent sys_intent = new Intent("com.zhyg.client.replyvoice");
                sys_intent.putExtra("replyvoice", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"endvoice")) {
                Intent sys_intent = new Intent("com.zhyg.client.endvoice");
                sys_intent.putExtra("endvoice", serverMsg);
                sendBroadcast(sys_intent);
            } else if (str.equals("{\"cmd\":\"end_voice")) {
                Intent sys_intent = new Intent("com.zhyg.client.end_voice");
                sys_intent.putExtra("end_voice", serverMsg);
                sendBroadcast(sys_intent);
            }
        }
    };


    /**
     * Built from the external storage root when the instance is constructed; alarm appends a file
     * name to it, so filename "a.mp3" gives <root>/Veltatec/a.mp3.
     */
    public String local = Environment.getExternalStorageDirectory() + "/Veltatec/";

    @Override
    public void onCreate() {
        // The speech SDK gets one comma-separated string, appid=<app_id>,engine_mode=msc, built
        // from the string resource, and is set up before super.onCreate.
        StringBuffer param = new StringBuffer();
        param.append("appid=" + getString(R.string.app_id));
        param.append(",");
        param.append("engine_mode=msc");
        SpeechUtility.createUtility(this, param.toString());

        super.onCreate();
        // sc must be set before anyone calls getSocketConn, or that method builds a separate
        // instance that has no Context.
        sc = this;
        Datum.setContext(this);// 全程序共用的 Context (UpdateManager 的通知等)
        SDKInitializer.initialize(this);
        // The fields serverMsg and last belong to this anonymous object, so when startReader wraps
        // it in a new Thread, an unfinished message held in last carries over to the next run.
        socketServer = new Thread() {
            private String serverMsg = "";
            private String last = "";// 未完成的消息

            @Override
            public void run() {
                try {
                    // Resetting the flag lets a thread restarted through startReader run again
                    // after an earlier stop.
                    bl_run = true;
                    // reconnect opens a socket only when the device reports a connected network.
                    reconnect();
                    while (bl_run) {
                        // Lines are read only while the socket is open and connected and its input
                        // has not been shut down.
                        if (!socket.isClosed() && socket.isConnected()
                                && !socket.isInputShutdown()) {
                            // readLine blocks until a full line arrives and returns it without the
                            // line terminator; null means the server closed the stream.
                            serverMsg = in.readLine();

                            if (serverMsg != null) {
                                serverMsg = serverMsg + "";
                                // Whitespace between JSON tokens is squeezed out so that the
                                // prefix test in mHandler sees {"cmd":"x". For example, {  "cmd":
                                // "login",  "id":"5"} becomes {"cmd":"login","id":"5"}. Whitespace
                                // before a colon, or after a colon ahead of a number, is left
                                // alone.
                                serverMsg = serverMsg.trim().replaceAll("\\{\\s+\"", "\\{\"")
                                        .replaceAll(":\\s+\"", ":\"").replaceAll(":\\s+\\[", ":\\[")
                                        .replaceAll(",\\s+\"", ",\"").replaceAll("\"\\s+\\}", "\"\\}")
                                        .replaceAll(",\\s+\\{", ",\\{").replaceAll("\\[\\s+\\{", "\\[\\{")
                                        .replaceAll("\\}\\s+\\]", "\\}\\]").replaceAll("\\]\\s+\\}", "\\]\\}")
                                        .replaceAll("\n", "");
                                // 获取信息中是否含有结束标志
                                int isContainEnd = serverMsg.indexOf(end);
                                // The marker test looks at the new line alone, while the whole
                                // buffer, including earlier unfinished text, is split below.
                                last += serverMsg;
                                // 当含有结束符时,进行处理
                                if (isContainEnd != -1) {
                                    // 含有几条指令
                                    int length = last.split(Pattern.quote(end)).length;
                                    // 指令集
                                    String msgs[] = new String[length];

                                    // String.split drops trailing empty strings, so a buffer
                                    // ending with the marker gives no empty last token: a`|`b`|`
                                    // splits to [a, b], and a`|`b also gives [a, b] but with b
                                    // still incomplete.
                                    String tokens[] = last.split(Pattern.quote(end));
                                    for (int i = 0; i < length; i++) {
                                        msgs[i] = tokens[i];
                                    }

                                    boolean flag;
                                    // 判断结束符位置,如果是最后一条则去除最后一条
                                    if (msgs.length - 1 == 0) {// 只有一条实为两条
                                        last = "";
                                        flag = true;
                                    } else {// 判断以结束符结尾
                                        // For a`|`b the token b has no marker yet, so it goes back
                                        // into last and only a is sent; the next line is appended
                                        // after b.
                                        if (!last.endsWith(end)) {// 不是以结束符结尾,则最后一条不完整
                                            last = msgs[msgs.length - 1];
                                            flag = false;
                                        } else {// 以结束符结尾没有未结束的消息
                                            last = "";
                                            flag = true;
                                        }
                                    }
                                    ArrayList msgs_al;// 完整消息
                                    if (flag) {// 以结束符结尾
                                        msgs_al = dataFilter(msgs);
                                    } else {
                                        // Copies every token except the last, which is the
                                        // unfinished one kept in last.
                                        String msg_temp[] = new String[msgs.length - 1];
                                        for (int i = 0; i < msg_temp.length; i++) {
                                            msg_temp[i] = msgs[i];
                                        }
                                        msgs_al = dataFilter(msg_temp);
                                    }

                                    // Each message goes to mHandler in its own Message under the
                                    // key "msg", so the broadcasts follow the order of arrival.
                                    for (Object obj : msgs_al) {
                                        Message message = new Message();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("msg", obj.toString());
                                        message.setData(bundle);
                                        mHandler.sendMessage(message);
                                    }
                                }
                            } else {
                                // Closing makes the isClosed check fail and break ends run, so the
                                // thread terminates and startReader must be called before reading
                                // resumes.
                                socket.close(); // 服务端已断开; 由心跳发现后重新连接并登录
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the thread after the trace is printed, including an
                    // IOException from readLine or a PatternSyntaxException from an invalid
                    // filter.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 根据 caseid 显示通知
     */
    public void alarm(final String msg, final String down_url, final String filename,
                      final String time, final int id, final int caseid) {
        // The helper is built on the shared context from Datum, not on this instance.
        JsInterface jsinterface = new JsInterface(Datum.getContext());
        // caseid 1 shows a notification for the file under local; 2 does the same and also passes
        // id; any other value shows nothing.
        switch (caseid) {
            case 1:
                jsinterface.showNotifications(msg, local + filename);
                break;
            case 2:
                jsinterface.showNotifications(msg, local + filename, id);
                break;
            default:
                break;
        }


        new Thread() {
            public void run() {
            }
        }.start();
    }


    // 消息过滤 常规
    private ArrayList dataFilter(String datas[]) {
        // Tokens that are null or empty are dropped, such as the leading empty string that
        // splitting `|`a produces.
        ArrayList msgs_al = new ArrayList();
        for (String m : datas) {
            if (m != null && m.length() > 0) {
                if (isOpenFilter) {
                    m = stringFilter(m);
                }
                msgs_al.add(m);
            }
        }
        return msgs_al;
    }

    // 过滤特殊字符
    private String stringFilter(String str) throws PatternSyntaxException {
        // regEx is compiled on every call, so an invalid pattern throws PatternSyntaxException
        // into the reader thread. Matches are deleted and the result trimmed: with regEx [#*] the
        // text " a#b* " becomes "ab".
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    // 消息过滤
    public void setFilter(String rex) {
        // The pattern is not checked here; a bad one fails only when the next message is filtered.
        regEx = rex;
        isOpenFilter = true;
    }

    /** 设置了 veltatec.host 时, 把 url 的主机和端口换成本机服务器的 */
    public static String url(String url) {
        return System.getProperty("veltatec.host") == null ? url
                : url.replaceFirst("^(\\w+://)[^/]+", "$1" + HOST + ":" + PORT);
    }

    /** 启动读线程; 已结束的线程不能再 start, 换一个运行同一 run() 的新线程 */
    public static synchronized void startReader() {
        // A terminated Thread cannot be started again, so the old object becomes the Runnable of a
        // new Thread, which runs the same run method with the same fields. Being synchronized on
        // the class, two callers of this method cannot both start it.
        if (socketServer.getState() == Thread.State.TERMINATED) {
            socketServer = new Thread(socketServer);
        }
        // A thread that is already running is left alone, so calling this while reading is active
        // does nothing.
        if (socketServer.getState() == Thread.State.NEW) {
            socketServer.start();
        }
    }

    public static socketConn getSocketConn() {
        // Before onCreate runs, this makes a plain object that the framework never attaches a
        // Context to, so its Context-based methods cannot be used.
        if (sc == null) {
            sc = new socketConn();
        }
        return sc;
    }

    public Socket getSocket() {
        return socket;
    }

    public String getMsg() {
        return serverMsg;
    }

    public void setSocket(Socket soc) {
        socket = soc;
    }

    /**
     * Returns the static writer from the last successful connect, or null if none has succeeded
     * yet.
     */
    public synchronized PrintWriter getOut() {
        if (isConnected) {
            return out;
        }

        return out;
    }

    public void reconnect() {
        // Nothing happens without a connected network. An existing socket object counts as
        // connected without being tested; only a null socket leads to connect, and a fresh connect
        // leaves isConnected unchanged.
        if (isNetworkAvailable()) {
            try {
                if (socket == null) {
                    connect();
                } else {
                    setConnected(true);
                }
            } catch (Exception e) {
                setConnected(false);
                connect();
            }
        }
    }

    public static void connect() {
        try {
            // A fresh Socket is made on each call, and connect waits at most 15000 ms. TCP_NODELAY
            // sends small writes at once, keep-alive probes an idle link, and OOB inline puts
            // urgent data into the normal stream.
            socket = new Socket();
            SocketAddress socAddress = new InetSocketAddress(HOST, PORT);
            socket.setTcpNoDelay(true);
            socket.setOOBInline(true);
            socket.setKeepAlive(true);
            socket.connect(socAddress, 15000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    "UTF-8"));
            // The writer has autoflush on, so println, printf and format push each line to the
            // server right away.
            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                    socket.getOutputStream(), "UTF-8")), true);
        } catch (IOException ex) {
            Log.e(TAG, "-connect-IOException---" + ex + "-");
            // On failure socket becomes null, which the next reconnect takes as the signal to call
            // connect again; in and out keep their earlier values.
            socket = null;
            ex.printStackTrace();
        } catch (Exception ex) {
            socket = null;
            Log.e(TAG, "-connect-Exception-" + ex + "---");
        }

    }

    /**
     * Replaces the shared static writer for every caller of getOut, not only for this instance.
     */
    public void setOut(PrintWriter o) {
        out = o;
    }

    public BufferedReader getIn() {
        return in;
    }

    /**
     * Replaces the static reader, so the reader thread's next readLine uses the new one.
     */
    public void setIn(BufferedReader i) {
        in = i;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userID) {
        this.userid = userID;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String p) {
        this.pwd = p;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String a) {
        this.account = a;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String n) {
        this.uname = n;
    }

    public final boolean isConnected() {
        return isConnected;
    }

    /**
     * Only records the flag; it neither opens nor closes the socket.
     */
    public final void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isNetworkAvailable() {
        // Returns false when there is no active network or it is not connected, and true in every
        // other case.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isConnected()) {
            return false;
        }
        return true;
    }
}
