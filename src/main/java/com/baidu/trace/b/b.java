/*
 * Opens the shared socket a.a for heartbeat thread f and reports the outcome through f's handler.
 * a(b) connects with an 8000 ms timeout and calls a() when a.c() is true; otherwise, or on any
 * exception, it calls b(). b() posts message 19 once f's retries are used up, or else lets f wait
 * and try again.
 */
package com.baidu.trace.b;

import com.alroria.internet.socketConn;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * socket连接器
 */

public  class b {
    final f a_4;

    b(f heartbeatThread) {
        this.a_4 = heartbeatThread;
    }

    protected static void a(b connector) {
        try {
            a.a = new Socket();
            // 网关地址随主机设置 (veltatec.host) 指向本机服务器
            URI gateway = URI.create(socketConn.url("tcp://gateway.yingyan.baidu.com:8300"));
            a.a.connect(new InetSocketAddress(gateway.getHost(), gateway.getPort()), 8000);
            a.a.setKeepAlive(true);
            if (a.c()) {
                connector.a();
            } else {
                connector.b();
            }
        } catch (Exception e) {
            com.baidu.trace.d.a("socket connect failed");
            connector.b();
        }
    }

    public void a() {
        a_4.c = false;
        // 通知连接成功
        a_4.b.obtainMessage(1).sendToTarget();
    }

    public void b() {
        // d_2 starts at 10 in f and drops by one per retry, so the eleventh failure clears c,
        // which ends f's loop.
        if (a_4.d_2 <= 0) {
            a_4.c = false;
            // 重试次数用完，通知放弃连接
            a_4.b.obtainMessage(19).sendToTarget();
        } else {
            a_4.b();
        }
    }
}
