package com.alroria.internet;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alroria.datum.Datum;
import com.alroria.pop.WaittingPop;
import com.alroria.utils.FCS;
import com.veltatec.VideoActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Holds one static TCP connection to HOST:PORT. The reader thread turns incoming bytes into hex
 * text and cuts it into frames that start with "ffff", run for the length in their bytes 2 and 3
 * and end with "0d0a" (CR LF). Each frame is handed to mHandler.
 */
public class VSocketConn {

	public static final int PORT = Integer.getInteger("veltatec.mediaport", 20027);
	public static final String HOST = System.getProperty("veltatec.host", "10.0.0.123");
	public static boolean bl_run=true;
	private static String TAG="智慧云谷";
	public static Socket socket = null;
	private static InputStream in =  null;
	private static OutputStream out = null;
	private static String end="`|`";
	private static String str1="";
	private static String str2="";
	static HandlerThread thread;
	public static Thread socketServer = new Thread(){  
		@Override  
		public void run() {
			try {  
				bl_run=true;
				while(bl_run){
				reconnect();
				// Reading is skipped until the socket is connected, open and readable. The loop
				// then calls reconnect again.
				if(socket.isClosed()||!socket.isConnected()||socket.isInputShutdown()) continue;
				byte[] buffer = new byte[1024];
				int len = 0;                    
				while ((len = in.read(buffer)) > 0) {
					// The whole 1024-byte buffer is converted, but only the first len*2 hex
					// characters are new. For example, len 30 keeps 60.
					String str=FCS.bytesToHexString(buffer);
					String chunk = str.substring(0, len*2);
					inputLine = chunk;
                    str1+=chunk;
                	String patternStr ="0d0a";
                    Pattern pattern=Pattern.compile(patternStr);
                    Matcher matcher = pattern.matcher(str1);  
                    if(matcher.find()){
                    	getData(str1);
                    }
				}
				socket.close();

				}
			} catch (Exception e) {  
				e.printStackTrace();
			}  
		} 
	};
	public static String inputLine;  
	/**
	 * Each message carries its own frame (hex text) in msg.obj. Offsets are into the decoded
	 * frame: 14 is the control byte, 16 the result, 20 the stream type, 21 and 22 the length, and
	 * the payload starts at 23. Frames too short for these offsets throw and are caught.
	 */
	public static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				inputLine="";
				inputLine=(String)msg.obj;
				byte[] data= FCS.hexStringToBytes((String)msg.obj);
				byte control= data[14];
				byte version_hub=data[3];
				byte version_soft=data[2];
				byte[] version =new byte[]{version_hub,version_soft};
				Message m=new Message();
				if(control==0x01){ 	//认证
					byte result=data[16];	
					Log.e(TAG,"--字节流收到的数据--认证："+result);
					if(result==0x01){
						m.what=1;
                        if(Datum.getVv()==1){
                            VideoActivity.sockethandler.sendMessage(m);
                        }else if(Datum.getVv()==2){
						WaittingPop.onStart("",0);
                        }
					}
					else{
						m.what=0;
                        if(Datum.getVv()==1){
						    VideoActivity.sockethandler.sendMessage(m);
                        }else if(Datum.getVv()==2){
                            WaittingPop.onStop();
                        }
						VSocketConn.close();
					}
				}
				else if(control==0x02){
					byte result=data[16];
				}
				else if(control==0x03){
					byte result=data[16];
				}
				else if(control==0x04){
					byte result=data[16];
					Log.e(TAG,"--字节流收到的数据--认证："+result);
					if(result==0x01){
						m.what=2;
                        if(Datum.getVv()==1){
                            VideoActivity.sockethandler.sendMessage(m);
                        }else if(Datum.getVv()==2){
                            WaittingPop.onStop();
                        }
                        close();
					}
					else{
						m.what=0;
                        if(Datum.getVv()==1){
                            VideoActivity.sockethandler.sendMessage(m);
                        }else if(Datum.getVv()==2){
                            WaittingPop.onStop();
                        }
						close();
					}
				}
				else {
					byte stream_type=data[20];
					Log.e(TAG,"--字节流收到的数据-音频/视频数据流-控制码："+stream_type);
					if (stream_type==0x02){
						try{
							String lengthtext=FCS.bytesToHexString(data);
							// Byte 22 is the high byte and byte 21 the low byte. 0x34 at 21 and
							// 0x12 at 22 give "1234", which is 4660.
							byte[] length = new byte[]{data[22], data[21]};
							long msg_length=Long.parseLong(FCS.bytesToHexString(length),16);

							// The payload is used only if it fits in the bytes after offset 23.
							if(msg_length>=0 && msg_length<=data.length-23){
								byte[] message = new byte[(int)msg_length];
								System.arraycopy(data, 23, message, 0, message.length);
								VideoActivity.dataread(message);
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					else if (stream_type==0x03){
						try{
							byte[] length = new byte[]{data[22], data[21]};
							long msg_length=Long.parseLong(FCS.bytesToHexString(length),16);
							if(msg_length>=0 && msg_length<=data.length-23){
								byte[] message = new byte[(int)msg_length];
								System.arraycopy(data, 23, message, 0, message.length);
								WaittingPop.getdata(message);
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	private static void getData(String str){
		// Takes the frame from the first "ffff" as far as the length in its bytes 2 and 3 (low byte
		// first), which counts the closing "0d0a", and recurses on the rest. A payload may itself hold
		// 0d 0a. Text with no complete frame is kept in str1 for the next read.
		int start=str.indexOf("ffff");
		int stop=start<0||start+8>str.length()?-1:start+2*Integer.parseInt(str.substring(start+6,start+8)+str.substring(start+4,start+6),16)-4;
		if(stop>=0&&stop+4<=str.length()){
		 String temp=str.substring(start, stop+4);
		 str2=temp;
			Message mm=new Message();
			mm.what=1;
			mm.obj=temp;
			mHandler.sendMessage(mm);
		 int flag =stop+4;
		 if(flag!=str.length()){
			 getData(str.substring(flag, str.length()));
		 }
		 else{
			 str1="";
		 }
		}
		 else{
			 str1=str;
			 }
	}
	/**
	 * Resets Vv to 0 and clears bl_run, so the read loop ends, then interrupts the reader thread.
	 */
	private static void close(){
		Datum.setVv(0);
		if(socket!=null){
			try {
				socket.close();
				socket=null;
				bl_run=false;
				Thread.sleep(100);
				socketServer.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private static Thread readerThread;
	public static void Certification(String account,String fromU,String msg){
		try{
		// A Thread object cannot be started twice, so socketServer's run() is started again inside
		// a new Thread.
		if(readerThread==null||!readerThread.isAlive()){
			socketServer.interrupt();
			Thread.sleep(300);
			readerThread=new Thread(socketServer);
			readerThread.start();
		} 
		// This wait gives the reader time to connect before the start-call frame is written.
		Thread.sleep(500);
		byte[] data=FCS.StartCall(account,fromU,msg);
		send(data);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	private static Handler sendHandler;
	private static byte[] msg;
	/**
	 * Each send posts its own bytes; the send thread writes them in order.
	 */
	public static void send(final byte[] bt) {

		if(thread == null){
			thread = new HandlerThread("MySendHandlerThread");
			thread.start();
			sendHandler = new Handler(thread.getLooper());
		   }
		sendHandler.post(new Runnable() {
			public void run() {
				msg=bt;
				mBackgroundRunnable.run();
			}
		});
		
		}
//清理资源
	public static void destroy(){
		  // Because thread is set to null, the next send creates a new HandlerThread.
		  sendHandler.removeCallbacksAndMessages(null);
		thread.quit();
		thread = null;
		sendHandler = null;
		}
	private static Runnable mBackgroundRunnable = new Runnable() {
		      @Override
		      public void run() { 
		        try{
		        	out.write(msg);
		        	out.flush();
					}
					catch (Exception e) {
						e.printStackTrace();
						// After a failed write, the connection is rebuilt but the failed bytes are
						// not sent again.
						connect();
						Log.e(TAG,"--长连接数据发送失败--"+e.toString());
					}
		      }
	};
	public static void reconnect(){
		try{
			if(socket==null||socket.isClosed()||!socket.isConnected()) connect();
		} catch (Exception e) {
			connect();
		}
	}
	public static void connect(){			
			try {
				if(socket!=null) socket.close();
				socket = new Socket();
				SocketAddress socAddress = new InetSocketAddress(HOST, PORT);
			    // The connect timeout is 5000 ms. If connect fails, socket stays a new unconnected
			    // Socket rather than null, and reconnect calls connect again.
			    socket.connect(socAddress, 5000);
                out = socket.getOutputStream();
	            in =  socket.getInputStream();
	            socket.setTcpNoDelay(true);
				socket.setOOBInline(true);
				socket.setKeepAlive(true);
			} catch (IOException ex) {
				Log.e(TAG,"-connect-IOException---" + ex+"-");
				ex.printStackTrace();
			} catch (Exception ex) {
				Log.e(TAG,"-connect-Exception-" + ex+"---");
			}
	}
	private boolean isOpenFilter = false;
	private String regEx = "";
	
	/**
	 * 根据正则表达式对数据进行过滤
	 */
	private ArrayList<String> dataFilter(String [] data){
		ArrayList<String> msgs = new ArrayList<String>();
		
		for(String m : data){
			if(m != null && m.length() > 0){
				if(isOpenFilter){//开启了过滤器
					m = stringFilter(m);
				}
				
				msgs.add(m);
			}
		}
		return msgs;
	}
	
	/**
	 * Removes every match of regEx and trims the result. An invalid regEx throws
	 * PatternSyntaxException.
	 */
	private String stringFilter(String data) throws PatternSyntaxException{     
	    Pattern p = Pattern.compile(regEx);       
	    return p.matcher(data).replaceAll("").trim();    
	}  
	
	public void setFilter(String regExp){
		this.regEx = regExp;
		this.isOpenFilter = true;
	}

}
