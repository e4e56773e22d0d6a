/*
 * Sends a byte array as UDP datagrams from a background thread, split into 2048-byte pieces plus
 * one shorter piece for any remainder.
 */
package com.alroria.videoUtil;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class DataThread {
    public static Thread datathread;
    /**
     * Static, so every instance sends through the socket made by the most recent constructor; if
     * binding fails the socket is not replaced.
     */
    public static DatagramSocket dSocket;

    /**
     * Largest payload of one datagram.
     */
    private int length = 2048;
    public DataThread(int port){
        try {
            dSocket = new DatagramSocket(port);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a new thread, and the static field keeps only the latest one. A null array
     * sends nothing, and a failed send is logged while later pieces are still sent.
     */
    public void updata(final byte[] data, final InetAddress host, final int port) {
        datathread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (data != null) {

                    // For 5000 bytes, t1 is 2 and t0 is 904, so the sends carry 2048, 2048 and 904
                    // bytes.
                    int t0 = data.length % length;
                    int t1 = data.length / length;

                    int i = 0;

                    // 先发送完整的分包
                    for (i = 0; i < t1; i++) {
                        byte[] temp = new byte[length];
                        System.arraycopy(data, i * length, temp, 0, temp.length);

                        DatagramPacket packet = new DatagramPacket(temp, temp.length, host, port);

                        try {
                            Log.e("encoderr", data.length + "长度");
                            dSocket.send(packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // 再发送剩余不足一个分包的数据
                    if (t0 > 0) {
                        byte[] temp = new byte[t0];
                        // After the loop, i equals t1, so the remainder starts at t1 * length.
                        System.arraycopy(data, i * length, temp, 0, temp.length);

                        DatagramPacket packet = new DatagramPacket(temp, temp.length, host, port);


                        try {
                            Log.e("encoderr", data.length + "长度123456");
                            dSocket.send(packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        };
        datathread.start();
    }
}
