/*
 * Receives an H.264 stream over UDP on port 19888, joins the datagrams into one buffer and cuts it
 * into frames at start codes. Each piece between two start codes is passed to
 * DecoderData.headerFrame, and the thread sleeps so frames go out at about 25 per second.
 * interrupt() closes the socket, which makes receive throw and ends the loop.
 */
package com.alroria.videoUtil;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

public class GetDataThread extends Thread {
    /**
     * Smallest distance searched between two start codes, so a start code closer than this to the
     * previous one does not end the frame.
     */
    private int FRAME_MIN_LEN = 1024;
    /**
     * Capacity of the buffer where datagrams are joined before frames are cut.
     */
    private int FRAME_MAX_LEN = 300 * 1024;
    /**
     * 40 ms per frame at 25 frames per second.
     */
    private int PRE_FRAME_TIME = 1000/25;
    DecoderData util;
    DatagramSocket dSocket;
    private byte[] buffer;
    long startTime = System.currentTimeMillis();
    int port;

    public GetDataThread(DecoderData utils, int port){
            this.util = utils;
            this.port = port;
    }

    /**
     * h264的帧头都为：0x00 0X00 0X00 0X01  或  0x00 0X00 0X01
     * 通过寻找帧头来进行切割帧
     *
     */
    public int findHead(byte[] buff, int offset, int max) {
        // Returns the first index from offset to max - 1 where isHead is true. If none is found it
        // returns max, or offset when offset is already at or past max, and the callers' "<
        // frameLen" checks reject those values.
        int i;
        for (i = offset; i < max; i++) {
            // 发现帧头
            if (isHead(buff, i))
                break;
            if (i == max) {
                i = -1;
            }
        }
        return i;
    }

    /**
     * offset 是包含就行
     */
    public boolean isHead(byte[] buf, int i) {
        boolean result = false;
        // 发现帧头
        if (i + 4 < buf.length && buf[i] == 0x00 && buf[i + 1] == 0x00 && buf[i + 2] == 0x00
                && buf[i + 3] == 0x01 && isVideoFrameHeadType(buf[i + 4])) {
            result = true;
        }
        if (i + 3 < buf.length && buf[i] == 0x00 && buf[i + 1] == 0x00 && buf[i + 2] == 0x01
                && isVideoFrameHeadType(buf[i + 3])) {
            result = true;
        }
        return result;
    }

    /**
     * SPS=0x67 ;PPS=0x68; IDR=0x65; Pframe=0x61
     */
    private boolean isVideoFrameHeadType(byte head) {
        // Accepts only these four values of the byte after the start code; any other value, such
        // as 0x68, does not count as a head.
        return head == 0x65 || head == 0x61 || head == 0x41 || head == 0x67;
    }

    /**
     * Closing the socket ends the receive loop, and the port is free again.
     */
    @Override
    public void interrupt() {
        super.interrupt();
        if (dSocket != null) {
            dSocket.close();
        }
    }

    @Override
    public void run() {
        super.run();
        boolean readFlag=true;
        try {
            // If binding fails, the thread ends without receiving.
            dSocket = new DatagramSocket(19888);
        } catch (SocketException e) {
            e.printStackTrace();
            return;
        }
        int frameLen = 0;
        byte[] frame = new byte[FRAME_MAX_LEN];
        while (readFlag) {
            try {
                byte[] buff = new byte[1024];//定义一个长度为1024字节的数组，用于存储数据

                DatagramPacket packet = new DatagramPacket(buff, buff.length);//创建一个指定大小的数据包
                dSocket.receive(packet);//将获取到的数据存储到该数据包对象中
                Log.e("media11", "接收数据的线程。12345679。。。"+buff);
                if (packet.getLength() > 0) {
                    // Copies exactly the received bytes, since the array given to the packet is
                    // always 1024 long.
                    buffer = new byte[packet.getLength()];

                    for (int i = 0; i < packet.getLength(); i++) {
                        buffer[i] = buff[i];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A socket closed by interrupt() ends the loop; any other receive error skips to
                // the next datagram.
                if (dSocket.isClosed()) {
                    break;
                }
                continue;
            }

            int getLen;

            // 接收到了网络数据
            getLen = buffer.length;

            int offset;
            if (getLen > 0) {
                Log.e("media11", "接收到的数据信息" + getLen);
                // 如果产生的帧数据太多，则放弃这些数据。。。
                if ((frameLen + getLen) < FRAME_MAX_LEN) {
                    System.arraycopy(buffer, 0, frame, frameLen, getLen);
                    frameLen += getLen;
                    Log.e("media11", "frameLen处：" + frameLen);
                } else {
                    frameLen = 0;
                    System.arraycopy(buffer, 0, frame, frameLen, getLen);
                    frameLen += getLen;
                }

                // A frame is cut only when a second start code lies at least FRAME_MIN_LEN bytes
                // after the first. Otherwise the loop waits for more datagrams.
                Log.e("media11", "frame");
                // 开始分包
                offset = findHead(frame, 0, frameLen);
                // 获取分包成功且确认是帧头
                while (offset >= 0 && offset < frameLen && isHead(frame, offset)) {
                    // 跳过大部分
                    int SecondOffset = findHead(frame, offset + FRAME_MIN_LEN,
                            frameLen);
                    // 找到第二个帧头
                    if (SecondOffset > 0 && SecondOffset < frameLen && isHead(frame, SecondOffset)) {
                        // 截取这部分数据去UI显示
                        onFrame(frame, offset, SecondOffset - offset);
                        // 截取剩余的数据，然后进行移到头部。。。
                        byte[] temp = Arrays.copyOfRange(frame, SecondOffset,
                                frameLen);
                        // Moves the unconsumed tail to the front. With frameLen 3000 and start
                        // codes at 0 and 1800, bytes 0 to 1799 are decoded and 1200 bytes remain.
                        System.arraycopy(temp, 0, frame, 0, temp.length);
                        // 调整长度
                        frameLen = temp.length;

                        // 按每秒 25 帧控制速度
                        sleepThread(startTime, System.currentTimeMillis());
                        // The time is taken again after sleeping, so the next wait counts only the
                        // next frame's work.
                        startTime = System.currentTimeMillis();
                        // Rescans from the start, since the moved data begins with the second
                        // start code.
                        offset = findHead(frame, 0, frameLen);
                    } else {
                        // 没有第二个帧头，等待下一包数据
                        break;
                    }
                }
            }
        }
    }

    /**
     * Errors from the decoder are logged so one bad frame does not stop the receive loop.
     */
    private void onFrame(byte[] frame, int offset, int length) {
        // 丢给解码器
        if (util != null){
            try{
                util.headerFrame(frame,offset,length);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * 睡眠线程参数单位都为 毫秒
     */
    private void sleepThread(long startTime, long endTime) {
        // 根据读文件和解码耗時，計算需要sleep的時間，加快解码
        long time = PRE_FRAME_TIME - (endTime - startTime);
        // Sleeps for whatever is left of the 40 ms: a frame that took 15 ms waits 25 ms, and one
        // that took 40 ms or more does not wait.
        if (time > 0) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
