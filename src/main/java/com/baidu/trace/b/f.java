/*
 * Background thread that keeps trying to connect through b while c is true, building a fresh b on
 * each pass. Success, an exhausted retry count or d.a(context) returning false clears c and ends
 * the loop; the last two also post message 19 to the handler. a() stops it from outside.
 */
package com.baidu.trace.b;

import android.content.Context;
import android.os.Handler;

/**
 * 心跳操作线程
 */

public final class f extends Thread {
    // 线程上下文
    private Context a_4 = null;
    boolean c = true;
    int d_2 = 10;
    Handler b = null;

    public f(Context context, Handler handler) {
        this.a_4 = context;
        this.b = handler;
    }

    /**
     * 停止线程
     */
    public final void a() {
        c = false;
    }

    /**
     * 减少剩余重试次数并等待6秒
     */
    public final void b() {
        a.d();
        d_2--;

        try {
            sleep(6000L);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public final void run() {
        while (c) {
            if(d.a(a_4)) {
                b connector = new b(this);
                a.a(connector);
            } else {
                c = false;
                if(b != null) {
                    b.obtainMessage(19).sendToTarget();
                }
            }
        }
    }

}
