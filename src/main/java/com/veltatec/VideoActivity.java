/*
 * Runs both ends of a video call on one screen: camera preview frames are encoded to H.264 and
 * sent out in chunks, and received H.264 bytes are decoded onto a second surface. Outgoing path:
 * previewCallback rotates and converts each NV21 frame, feeds the encoder, and passes every output
 * buffer to datalength, which splits it into 900-byte pieces for handler to wrap with FCS.Video
 * and send through VSocketConn. Incoming path: dataread appends bytes to the shared getdata under
 * the class lock, and the readFile thread takes them, cuts them at start codes and hands each unit
 * to onFrame. The camera, codecs, flags and handlers are static, so sockethandler can drive setup
 * (1 builds the encoder, which then posts 3 to start preview, decoder and voice) and teardown (0
 * and 2) without an Activity reference.
 */
package com.veltatec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.alroria.datum.Datum;
import com.alroria.internet.VSocketConn;
import com.alroria.internet.socketConn;
import com.alroria.pop.WaittingPop;
import com.alroria.utils.FCS;
import com.alroria.utils.Utils;
import com.alroria.videoUtil.EncoderDebugger;
import com.alroria.videoUtil.GetDataThread;
import com.alroria.videoUtil.MyMediaCodec;
import com.alroria.videoUtil.NV21Convertor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

public class VideoActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
	
	 /**
	  * The reader thread writes every received packet to this path with Utils.save before decoding
	  * it.
	  */
	 String path = Environment.getExternalStorageDirectory()+"/easy.h264";
	 private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video Coding
	 /**
	  * Size of the decoder's video format and the basis of its bitrate; capture and encoding use
	  * width and height below.
	  */
	 private static final int VIDEO_WIDTH = 640;
	 private static final int VIDEO_HEIGHT = 480;
	 private static Context ctx;
	 private static Thread readFileThread;
	 
	 socketConn appUtil;
	 
	 static String account;
	 
	 Thread sendThread;
	 Thread bufferThread;
	 
		static int rotation=0;
		
		static Button btnSwitch;
	
 		/**
 		 * Set by startPreview and cleared by stopPreview; it keeps startPreview, onClick and
 		 * message 3 from starting a second preview.
 		 */
 		static boolean started=false;

	    int mCameraId=0;

		private final static int HEAD_OFFSET=256;
		/**
		 * Received bytes waiting for the reader thread; dataread appends and the reader takes and
		 * nulls it, both under the VideoActivity.class lock.
		 */
		private static byte[] getdata;
		static Camera mCamera;
		SurfaceHolder holder;
		/**
		 * Camera preview size, also used for the encoder format and its bitrate.
		 */
		static int width = 320;
		static int height = 240;
		static int framerate; 
		static int bitrate;
		static MediaCodec mMediaCodec;
		static NV21Convertor mConvertor;

		/**
		 * Step between decoder input timestamps: frame n is queued at n*30 microseconds, so the
		 * third frame (mCount 2) gets 60.
		 */
		static private final  int TIME_INTERVAL = 30;
		SurfaceHolder surfaceHolder;
		SurfaceView surfaceView;
		int mCount = 0;
		private static MediaCodec mCodec;
		private static SurfaceView mSurfaceView;
		private GetDataThread thread;
        /**
         * Chunk size datalength uses when splitting encoder output for sending.
         */
        private static int length=900;
        private static String TAG="示例科技";
	 
	 /**
	  * Loop of the reader thread: poll for received bytes every 30 ms, append them to framebuffer,
	  * and decode each complete unit that begins at offset 0 and ends where the next start code is
	  * found.
	  */
	 Runnable readFile=new Runnable(){
		@Override
		public void run() {
			// Cleared only by the empty-packet branch, which ends this loop after starting a
			// replacement thread.
			boolean readnull=true;
			byte[] framebuffer=new byte[200000];
           int h264Read=0;
           int frameOffset=0;
			while(!Thread.interrupted()&&readnull){
				try{
                    byte[] buffer1;
                    // Taking and clearing under the same lock as dataread means bytes appended
                    // between the read and the clear cannot be lost.
                    synchronized (VideoActivity.class) {
                        buffer1=getdata;
                        getdata=null;
                    }
                    if(buffer1!=null){
						int length=buffer1.length;
						byte[] data=new byte[length];
						for(int i=0;i<length;i++){
							data[i]=buffer1[i];
						}

						Utils.save(data, 0, data.length, path, true);
						if (length > 0) {
							int count=data.length;
							Log.d(TAG, "--1--count:"+count);
			                    h264Read+=count;
			                    Log.d(TAG, "--2--count:"+count + " h264Read:"+h264Read);
			                    // If the new bytes do not fit, everything buffered is discarded
			                    // and writing restarts at 0; e.g. frameOffset 199500 plus count
			                    // 900 reaches 200400, so the 900 bytes go to offset 0 and
			                    // frameOffset becomes 900.
			                    if(frameOffset+count< framebuffer.length)
			                    {
			                        System.arraycopy(data,0,framebuffer,frameOffset,count);
			                        frameOffset+=count;
			                    }
			                    else
			                    {
			                        frameOffset=0;
			                        System.arraycopy(data,0,framebuffer,frameOffset,count);
			                        frameOffset+=count;
			                    }
			                      // findHead starts its search at index 256, so the start code at
			                      // offset 0 is not matched and Head is where the next unit
			                      // begins.
			                      int Head=findHead(framebuffer,frameOffset);
				                    Log.d(TAG, " --6--Head:"+Head);
				                    while(Head>0)
				                    {
				                        // If the buffer does not begin with a start code, Head is
				                        // set to 0 to end the loop and nothing is decoded on this
				                        // pass.
				                        if(checkHead(framebuffer, 0)){
				                            // When onFrame returns false (no decoder input buffer)
				                            // Head is unchanged, so the while loop retries the
				                            // same unit until the decoder accepts it.
				                            boolean flag=onFrame(framebuffer, 0, Head);
				                            if(flag){
				                                byte[] frame =framebuffer;
				                                // The remainder is copied into a fresh array from
				                                // the old one; e.g. Head 1200 and frameOffset 2000
				                                // move 800 bytes to the front and leave frameOffset
				                                // 800.
				                                framebuffer=new byte[framebuffer.length];
				                                System.arraycopy(frame, Head, framebuffer, 0, frameOffset-Head);
				                                frameOffset-=Head;
				                                Log.e(TAG, "is Head:"+Head);
				                                Head= findHead(framebuffer, frameOffset);
				                            }
				                        }else{
				                            Head=0;
				                        }

				                    }

				                    Log.d(TAG, "end loop");
						}else{
							Log.e(TAG, "查看执行的else");
							h264Read=0;
							frameOffset=0;
							readnull=false;
							readFileThread = new Thread(readFile);
							readFileThread.start();
						}
				
				}    	
				}catch(Exception e){
					e.printStackTrace();
					Log.d(TAG, "--26--" + e.toString() + "--");
				}
				try{
					// Polling interval; the interrupt is restored in the catch so the loop
					// condition sees it and the thread ends.
					Thread.sleep(30);
				}catch (InterruptedException e) {
					e.printStackTrace();
					// keep the interrupt so the loop condition can end the thread
					Thread.currentThread().interrupt();
				}	
				
			}
			
		
		}
		
	};
	
	
    
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Full-screen flags are set before setContentView builds the layout.
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    	        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.video);
      
      try{

    	  appUtil = (socketConn) getApplication();
    	  
           //获取当前用户账号
    	  account=appUtil.getAccount();
    	    
  	    // Read once here; getDegree and so the camera and encoder orientation use this value for
  	    // the life of the screen.
  	    rotation=getWindowManager().getDefaultDisplay().getRotation();
  	       ctx=this;
  	       // permitAll drops every thread-policy check for the calling thread, including network
  	       // access on the main thread.
  	       if(Build.VERSION.SDK_INT>9){  
               StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();  
               StrictMode.setThreadPolicy(policy);  
           }  
  	 
           btnSwitch=(Button) findViewById(R.id.btn_switch);
           btnSwitch.setOnClickListener(this);
           
           surfaceView=(SurfaceView) this.findViewById(R.id.sv_surfaceview);
           mSurfaceView=(SurfaceView) this.findViewById(R.id.sv_surfaceview1);

           // Registering the callback makes surfaceCreated open the camera on this surface; the
           // second surface receives decoder output.
           surfaceView.getHolder().addCallback(this);
           surfaceView.getHolder().setFixedSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels); // 设置Surface分辨率  
           
           // The reader is running before Certification is sent, so received bytes are taken from
           // getdata from the start.
           readFileThread = new Thread(readFile);
           readFileThread.start();  
           VSocketConn.Certification(account, Datum.getFromU(),Datum.getSession());

      }catch(Exception e){
    	  e.printStackTrace();
      }
      

    }
    
    
    /**
     * Stops preview and releases the camera; a failing release is ignored and the field is nulled
     * either way, so repeated calls do nothing.
     */
    protected synchronized static void destroyCamera() {



	        if(mCamera != null) {
	            mCamera.stopPreview();



	            try {
	                mCamera.release();
	            } catch (Exception e) {


	            }
	            mCamera = null;

	        }
	    }
    
    /**
     * Converts the display rotation constant to degrees; an unrecognised value gives 0.
     */
    private static int getDegree(){
    	int degrees=0;
    	switch (rotation) {
		case Surface.ROTATION_0:
			degrees=0;
			break;

		case Surface.ROTATION_90:
			degrees=90;
			break;

		case Surface.ROTATION_180:
			degrees=180;
			break;

		case Surface.ROTATION_270:
			degrees=270;
			break;

		default:
			break;
		}
    	
    	return degrees;
    }

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Toggles capture: starting also rebuilds the decoder (initDecoder releases any existing
		// one first), while stopping leaves the decoder and voice running.
		case R.id.btn_switch:
			if(!started){
				 
				startPreview();
				
				initDecoder(ctx);
		
			}else{
				stopPreview();
				

			}
			break;

		default:
			break;
		}
		
	}
	

    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        if (Datum.getVv() == 1) { // leaving the screen hangs up: the relay ends the call on both sides
            VSocketConn.send(FCS.EndCall(account, Datum.getFromU(), Datum.getSession()));
        }
        // Interrupting ends the reader loop at its next condition check or sleep.
        if (readFileThread != null) {
            readFileThread.interrupt();
        }
        if (thread != null) {
            thread.interrupt();
        }
        close();
        this.finish();
    }  
    
    /**
     * The camera is released before the encoder so no further preview callbacks feed a stopped
     * codec; an exception in any step skips the steps after it.
     */
    public static void close(){
    	 try{
             destroyCamera();
             if(mMediaCodec != null) {
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
               }
             releaseDecoder();
             stopvoice();
    	 }catch(Exception e){
    		 e.printStackTrace();
     		Log.e(TAG, "-关闭视频界面出错-" + e);
    	 }
    	
    }

    private static void releaseDecoder() {
        // stop may throw if the decoder was never started; release still runs and the field is
        // nulled.
        if (mCodec != null) {
            try {
                mCodec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCodec.release();
            mCodec = null;
        }
    }
    
    public static void dataread(byte[] data){
    	// Copies the input so the caller can reuse its array; an earlier packet not yet taken by
    	// the reader is kept and the new one is appended after it.
    	synchronized (VideoActivity.class) {
    		byte[] old = getdata;
    		// Example: 500 bytes still pending plus a 900-byte packet become one 1400-byte array,
    		// old bytes first.
    		if (old == null || data.length == 0) {
    			getdata = new byte[data.length];
    			System.arraycopy(data, 0, getdata, 0, data.length);
    		} else {
    			getdata = new byte[old.length + data.length];
    			System.arraycopy(old, 0, getdata, 0, old.length);
    			System.arraycopy(data, 0, getdata, old.length, data.length);
    		}
    	}
    	
    }
    
    /**
     * Splits one encoder output into 900-byte pieces posted to handler in order; e.g. 2000 bytes
     * give t1 2 and t0 200, so pieces [0,900), [900,1800) and [1800,2000).
     */
    public static void datalength(byte[] data){
    	
    	
    	int t0=data.length%length;
		int t1=data.length/length;	
		byte[] temp;
		int i;
		for(i=0;i<t1;i++){
			temp=new byte[length];
			System.arraycopy(data, length*i, temp, 0, temp.length);              		   
		    Message message=new Message();
		    message.obj=temp;
			handler.sendMessage(message);  
		}
		
		if(t0>0){
			temp=new byte[t0];
			System.arraycopy(data, length*i, temp, 0, temp.length);
			
			Message message=new Message();
			message.obj=temp;
			handler.sendMessage(message);  
		}
		
		
		
    	
    }
    
    
    /**
     * Builds the H.264 decoder that renders to the second surface; bitrate is 2*640*480*15/20 =
     * 460800. If configure fails with the planar YUV420 color format, it retries with the format
     * EncoderDebugger reports.
     */
    public static void initDecoder(Context ctx){
    	framerate=15;
        bitrate = 2*VIDEO_WIDTH*VIDEO_HEIGHT*framerate/20;
        releaseDecoder();
        try {
            mCodec = MediaCodec.createDecoderByType(MIME_TYPE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        EncoderDebugger debugger=EncoderDebugger.debug(ctx, VIDEO_WIDTH, VIDEO_HEIGHT);
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, VIDEO_WIDTH, VIDEO_HEIGHT);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
        		MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1); // seconds
        Log.e(TAG,"设置的颜色格式的值"+debugger.getEncoderColorFormat());
       
        try{
        	mCodec.configure(mediaFormat, mSurfaceView.getHolder().getSurface(), null, 0);
        }catch(Exception e){
        	mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,debugger.getEncoderColorFormat());
        	mCodec.configure(mediaFormat, mSurfaceView.getHolder().getSurface(), null, 0);
        }
        
        mCodec.start();
    	
    }
    
    
    /**
     * Returns the first index in [256, len) where checkHead matches, or 0 when none is found, so 0
     * means no complete unit yet.
     */
    static int findHead(byte[] buffer, int len) {
		int i;
		for (i = 256; i < len; i++) {
			if (checkHead(buffer, i))
				break;
		}
		if (i >= len)
			return 0;
		Log.e(TAG, "发现头：" + i);
		return i;
		
	}
    
  
    
    /**
     * Matches a four-byte 00 00 00 01 or three-byte 00 00 01 H.264 start code at offset, checking
     * bounds against the whole array.
     */
    static boolean checkHead(byte[] buffer, int offset) {

		if ((offset + 3 < buffer.length && buffer[offset] == 0x00 && buffer[offset + 1] == 0x00
				&& buffer[offset + 2] == 0x00 && buffer[offset + 3] == 0x01)
				|| (offset + 2 < buffer.length && buffer[offset] == 0x00 && buffer[offset + 1] == 0x00 && buffer[offset + 2] == 0x01))
			return true;
		else
			return false;
	}
    
    /**
     * Creates the encoder named by EncoderDebugger with bitrate 2*320*240*15/20 = 115200, falls
     * back to the debugger's color format if configure fails, then after a 200 ms sleep posts
     * message 3 so capture starts only once the encoder is running.
     */
    @SuppressLint("NewApi")
	private static void initMediaCodec() {

		MediaFormat mediaFormat;

		int degree=getDegree();
		 framerate=15;
		 bitrate = 2 * width * height * framerate / 20;
		 
		 EncoderDebugger debugger=EncoderDebugger.debug(ctx, width, height);
		 
		 mConvertor=debugger.getNV21Convertor();
		 // When getDegree() is 0 the preview callback rotates frames by 90 degrees, so width and
		 // height are swapped here to match the rotated frames.
		 try {

			 mMediaCodec =MediaCodec.createByCodecName(debugger.getEncoderName());
				if (degree==0) {
					mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, height,
							width);
				} else {
					mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width,
							height);
				}
				mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
				mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
				mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
						MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
				Log.e("media11","设置的颜色格式的值"+debugger.getEncoderColorFormat());

				MyMediaCodec.getMediaCodecList();

				mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1); // seconds
				
		        try{
		        	mMediaCodec.configure(mediaFormat, null, null,
							MediaCodec.CONFIGURE_FLAG_ENCODE);
		        }catch(Exception e){
		        	mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,debugger.getEncoderColorFormat());
		        	mMediaCodec.configure(mediaFormat, null, null,
							MediaCodec.CONFIGURE_FLAG_ENCODE);
		        }
				
				mMediaCodec.start();
			
				// This sleep blocks the thread sockethandler runs on.
				Thread.sleep(200);
				Message msg=new Message();
	        	msg.what=3;
	        	sockethandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
    
    /**
     * Picks the range with the highest maximum, breaking ties by the higher minimum; e.g.
     * [15000,30000] then [30000,30000] gives the second. An empty list yields {0,0}.
     */
    public static int[] determineMaximumSupportedFramerate(Camera.Parameters parameters) {
    	int[] maxFps = new int[]{0, 0};
    	List<int[]> supportedFpsRanges = parameters.getSupportedPreviewFpsRange();
    	for (Iterator<int[]> it = supportedFpsRanges.iterator(); it.hasNext();) {
    	int[] interval = it.next();
    	if (interval[1] > maxFps[1] || (interval[0] > maxFps[0] && interval[1] == maxFps[1])) {
    	maxFps = interval;
    	}
    	}
    	return maxFps;
    	}
    
    private boolean createCamera(SurfaceHolder surfaceHolder) {
    	 try {
    		 mCamera = Camera.open(mCameraId);
    		 Camera.Parameters parameters = mCamera.getParameters();
    		 int[] max = determineMaximumSupportedFramerate(parameters);
    		 Camera.CameraInfo camInfo = new Camera.CameraInfo();
    		 Camera.getCameraInfo(mCameraId, camInfo);
    		 int cameraRotationOffset = camInfo.orientation;
    		 // Example: a sensor orientation of 90 with display rotation 0 gives (90+360-0)%360 =
    		 // 90.
    		 int rotate = (cameraRotationOffset + 360 - getDegree()) % 360;
    		 parameters.setRotation(rotate);
    		 parameters.setPreviewFormat(ImageFormat.NV21);
    		 parameters.getSupportedPreviewSizes();
    		 parameters.setPreviewSize(width, height);
    		 parameters.setPreviewFpsRange(max[0], max[1]);
    		 mCamera.setParameters(parameters);
    		 mCamera.cancelAutoFocus();
    		 int displayRotation;
    		 displayRotation = (cameraRotationOffset - getDegree() + 360) % 360;
    		 mCamera.setDisplayOrientation(displayRotation);
    		 mCamera.setPreviewDisplay(surfaceHolder);
    		 return true;
    		 } catch (Exception ex) {
    		 
    		 StringWriter sw= new StringWriter();
    		 PrintWriter pw = new PrintWriter(sw);
    		 ex.printStackTrace(pw);
    		 String ps=sw.toString();
    		 Toast.makeText(this, ps, 1).show();
    		 destroyCamera();
    		 ex.printStackTrace();
    		 return false;
    	 }

    }
    
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        createCamera(this.surfaceHolder);
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int pixelFormat, int width, int height) {

    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    	// Preview callbacks are stopped before the camera is released.
    	stopPreview();
        destroyCamera();
    }
   
    /**
     * Queues one unit to the decoder and renders every output ready; returns false without queuing
     * when no input buffer frees within buf.length microseconds (0.2 s for the 200000-byte frame
     * buffer), which makes the reader retry.
     */
    public boolean onFrame(byte[] buf, int offset, int length) {
    	boolean flag=false;
		ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
		int index = mCodec.dequeueInputBuffer(buf.length);
		Log.e(TAG, "onFrame index:" + index);
		if (index >= 0) {
			ByteBuffer buffer = inputBuffers[index];
			buffer.clear();
			buffer.put(buf, offset, length);
			mCodec.queueInputBuffer(index, 0, length, mCount
					* TIME_INTERVAL, 0);
			mCount++;
		} else {
			
			return flag;
		}

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		// First output wait is 100 microseconds, later ones 0, so only outputs already ready are
		// drained and each is rendered to the surface.
		int outIndex = mCodec.dequeueOutputBuffer(info, 100);
		while (outIndex >= 0) {
			mCodec.releaseOutputBuffer(outIndex, true);
			outIndex = mCodec.dequeueOutputBuffer(info, 0);
		}
		Log.e(TAG, "onFrame end");
		flag=true;
		return flag;
	}
    
    private static void openvoice() {
    	
    	
    	  try{
    		  // Set before init and Start.
    		  WaittingPop.account = account; // the voice frames' own number
    		  WaittingPop.init(ctx);
        	  WaittingPop.Start();
    		}catch(Exception e){
    			e.printStackTrace();
    			Log.e(TAG, "--开启语音线程出错--");
    		}
    	
    }
    
    private static void stopvoice() {
    	try{
    	     WaittingPop.Stop();
    		}catch(Exception e){
    			e.printStackTrace();
    			Log.e(TAG, "--关闭语音线程出错--");
    		}
    }
    
    


    /**
     * Does nothing until surfaceCreated has opened the camera. Registers one callback buffer sized
     * from the preview format, e.g. 320*240*12/8 = 115200 bytes for NV21; previewCallback hands a
     * buffer back after each frame so frames keep coming.
     */
    public static synchronized void startPreview() {
    	if(mCamera != null && !started) {

			mCamera.startPreview();
			int format = mCamera.getParameters().getPreviewFormat();
			Camera.Size s = mCamera.getParameters().getPreviewSize();
			int bufferSize = s.width * s.height * ImageFormat.getBitsPerPixel(format) / 8;
			mCamera.addCallbackBuffer(new byte[bufferSize]);
			mCamera.setPreviewCallbackWithBuffer(previewCallback);
			started = true;
			btnSwitch.setText("停止");
		}
    }


    public static synchronized void stopPreview() {
    	if(mCamera != null) {

			mCamera.stopPreview();
			// Clearing the callback stops frames reaching the encoder.
			mCamera.setPreviewCallbackWithBuffer(null);
			started = false;
			btnSwitch.setText("开始");
		}
    }
    
    
    static Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        // Starts empty, so a key frame before any SPS/PPS is sent with nothing prepended.
        byte [] mPpsSps = new byte[0];

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
     if (data != null) {
     byte[] dst = new byte[data.length];
     try {
     ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
     ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
         Camera.Size size = mCamera.getParameters().getPreviewSize();
         // Rotation 0 means frames are turned 90 degrees, matching the swapped width and height in
         // initMediaCodec.
         if(getDegree()==0){
         dst=Utils.rotateNV21Degree90(data, size.width, size.height);
         }else{
  		 dst=data;
  	 }
         // Waits up to 5 s for an encoder input buffer, blocking the camera callback for that
         // time.
         int inputBufferIndex = mMediaCodec.dequeueInputBuffer(5000000);

     if (inputBufferIndex >= 0) {
         inputBuffers[inputBufferIndex].clear();
     mConvertor.convert(dst, inputBuffers[inputBufferIndex]);

     // The size queued is the position convert leaves in the buffer; the timestamp is nanoTime in
     // microseconds.
     mMediaCodec.queueInputBuffer(inputBufferIndex, 0,
     inputBuffers[inputBufferIndex].position(), System
     .nanoTime() / 1000, 0);
     
     MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
     int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(
     bufferInfo, 0);
     while (outputBufferIndex >= 0) {

     ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
     byte[] outData = new byte[bufferInfo.size];
     
	     outputBuffer.get(outData);
	     if(outData[0] == 0 && outData[1] == 0 && outData[2] == 0
	     && outData[3] == 1 && outData[4] == 0x67) {
         // SPS/PPS: keep it to prepend to the next key frame
         mPpsSps = outData;


	     } else if(outData[0] == 0 && outData[1] == 0 && outData[2] == 0
	     && outData[3] == 1 && outData[4] == 0x65) {
         // A key frame (NAL byte 0x65) gets the saved SPS/PPS in front, so the receiver can start
         // decoding from any key frame.
         byte[] keyframe = new byte[mPpsSps.length + outData.length];
         System.arraycopy(mPpsSps, 0, keyframe, 0, mPpsSps.length);
         System.arraycopy(outData, 0, keyframe, mPpsSps.length, outData.length);
         outData = keyframe;
	     }

     // Every output, SPS/PPS included, is chunked and queued for sending before the buffer goes
     // back to the encoder.
     datalength(outData);
     mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
     outputBufferIndex = mMediaCodec.dequeueOutputBuffer(
     bufferInfo, 0);

     };


     } else {
     Log.e(TAG, "No buffer available !");
     }
     }catch(Exception e){
    	 StringWriter sw= new StringWriter();
		 PrintWriter pw = new PrintWriter(sw);
		 e.printStackTrace(pw);
		 String ps=sw.toString();
		Log.e(TAG, ps);
         e.printStackTrace();
     }finally { // 返回 ByteBuffer
     // Hands a buffer back for the next frame: the original data array when not rotated, otherwise
     // the array dst holds.
     mCamera.addCallbackBuffer(dst);
     }
     }
        }
    };

    
    /**
     * Wraps each chunk with FCS.Video for the current account and peer and sends it; a failing
     * send drops that chunk.
     */
    static Handler handler=new Handler(){  
    	
 	   public void handleMessage(android.os.Message msg) {
 		  try{
 	       byte[] senddata=(byte[])msg.obj;
 		 senddata=FCS.Video(account,Datum.getFromU(),senddata);
 		   
 		   VSocketConn.send(senddata);
 		  }catch(Exception e){
 			  e.printStackTrace();
 		  }
 		   
 	    	
 	    };  
 	};
 	
 	@SuppressLint("HandlerLeak")
	public static Handler sockethandler = new Handler() {

         @Override
         public void handleMessage(Message msg) {
             super.handleMessage(msg);
             switch (msg.what) {
                 case 0:
                     try {
                         stopvoice();
                         stopPreview();
                         // Requires onCreate to have run; a null thread throws and skips close and
                         // finish.
                         readFileThread.interrupt();
                         Utils.toast(ctx.getResources().getString(R.string.rzsb), ctx);
                         // close nulls camera, encoder and decoder, so the close in onDestroy
                         // skips them.
                         close();
                         ((Activity) ctx).finish();
                     } catch (Exception e) {
                         e.printStackTrace();
                         Log.e(TAG, "--认证失败，关闭线程--失败-");
                     }
                     break;
                 case 1:
                     initMediaCodec();
                     break;
                 case 2:
                     try {
                         stopvoice();
                         stopPreview();
                         readFileThread.interrupt();

                         close();
                         ((Activity) ctx).finish();


                     } catch (Exception e) {
                         e.printStackTrace();
                         Log.e(TAG, "--结束认证成功--失败-");
                     }
                     break;
                 case 3:
                     try {

                         // The started check stops a second 3 from restarting capture and
                         // rebuilding the decoder.
                         if(!started){
                             startPreview();
                             initDecoder(ctx);
                             openvoice();

                         }


                     } catch (Exception e) {
                         e.printStackTrace();
                         Log.e(TAG, "--认证成功，开启线程--失败-");
                     }
                     break;
                 default:
                     break;


             }

         }

     };


}
