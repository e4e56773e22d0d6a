/*
 * Wraps an Android MediaCodec H.264 decoder that draws decoded frames onto a SurfaceHolder's
 * surface. startCodec creates and starts the decoder once, headerFrame feeds it one frame and
 * renders whatever output is ready, and stopCodec releases it so the next startCodec builds a new
 * one.
 */
package com.alroria.videoUtil;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.SurfaceHolder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DecoderData {
    private boolean isFirst = true;
    int count = 0;
    /**
     * Step between presentation timestamps; MediaCodec reads them as microseconds.
     */
    private static final int TIME_INTERVAL = 5;
    private static final String MIME_TYPE = "video/avc";
    private MediaCodec mCodec;
    private SurfaceHolder holder;
    private int width;
    private int height;
    /**
     * Kept as given; the decoding path does not read it.
     */
    public byte[] buffer;

    public DecoderData(SurfaceHolder surfaceHolder,int mWidth,int mHeight,byte[] buff) {
        this.holder = surfaceHolder;
        this.width = mWidth;
        this.height = mHeight;
        this.buffer = buff;
    }
    /**
     * Uses the current surface frame size as the video size, so the surface should already have
     * its size.
     */
    public DecoderData(SurfaceHolder holder,byte[] buff) {
        this(holder,holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height(), buff);

    }

    /**
     * Must run before headerFrame. If creating the decoder fails, the error is logged and
     * configure then throws on the null codec.
     */
    public void initDecoder() {
        try {
            mCodec = MediaCodec.createDecoderByType(MIME_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        mCodec.configure(format, holder.getSurface(), null, 0);

        mCodec.start();
        isFirst = false;
    }


    /**
     * isFirst keeps repeated calls from configuring a second decoder until stopCodec resets it.
     */
    public void startCodec(){
        if (isFirst){
            initDecoder();
        }

    }

    /**
     * Copies length bytes from buf at offset into one input buffer and queues them as one unit. It
     * returns false only when no input buffer index is returned.
     */
    public boolean headerFrame(byte[] buf, int offset ,int length) {
        boolean success=false;
        ByteBuffer[] byteBuffer = mCodec.getInputBuffers();
        // A timeout of -1 blocks until an input buffer is free.
        int inputBufferindex= mCodec.dequeueInputBuffer(-1);
        if(inputBufferindex >= 0){
            ByteBuffer buffer = byteBuffer[inputBufferindex];
            ((Buffer) buffer).clear();
            buffer.put(buf,offset,length);
            // Timestamps grow by TIME_INTERVAL per call, so the third frame gets 10.
            mCodec.queueInputBuffer(inputBufferindex, 0, length, count*TIME_INTERVAL, 0);
            count++;
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Waits up to 100 microseconds for the first output, then takes any further ready
            // outputs without waiting. Passing true renders each one to the surface.
            int outputBufferindex = mCodec.dequeueOutputBuffer(bufferInfo, 100);
            while (outputBufferindex >= 0) {
                mCodec.releaseOutputBuffer(outputBufferindex, true);
                outputBufferindex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
            }
            if(outputBufferindex < 0){
                Log.e("tag","没有数据了"+outputBufferindex);
            }
            success=true;
        }
        return success;
    }
    /**
     * 停止硬解
     *
     */
    public void stopCodec() {
        // Resetting isFirst lets startCodec set up a fresh decoder. On failure the codec is still
        // dropped, but isFirst stays false.
        try {
            mCodec.stop();
            mCodec.release();
            mCodec = null;
            isFirst = true;
        } catch (Exception e) {
            e.printStackTrace();
            mCodec=null;
        }
    }
}
