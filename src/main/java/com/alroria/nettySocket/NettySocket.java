/*
 * Opens one static Netty TCP client connection to HOST:PORT on a background thread and keeps the
 * resulting channel in static state for sending. NettySocket(...) stores the context, tears down
 * any earlier event loop group, then starts a new connect thread. On a failed connect the group is
 * shut down and, while the shared count stays at or below five, another attempt starts after 200
 * ms on port 30000 plus count. sendMessage posts each write onto the Handler's thread and ends it
 * with CRLF.
 */
package com.alroria.nettySocket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alroria.internet.socketConn;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;

public class NettySocket {	
	public static Channel mChannel;
	
	public static Thread socketServer;
	
	private static Context context;
	
	public static String HOST = socketConn.HOST;
	public static int PORT = socketConn.PORT;

	public static int MSG_REC = 2748;
	
	private static ChannelFuture cf;
	
	private static NioEventLoopGroup group;
	
	private static String TAG = "智慧云谷";
	
	private static String end = "\r\n";

	public static int count = 0;
	
	/**
	 * Created during class initialisation, so it runs on the looper of whichever thread first
	 * loads this class.
	 */
	private static Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REC)
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();

		};
	};
		
	public static void NettySocket(Context cont, int index) {		
		context = cont;

		// Shutting down the old group before connecting keeps at most one event loop group alive
		// at a time.
		destroy();
		
        connected();
	}
	
	public static void connected(){
		try {
			// Each call starts a fresh thread and replaces socketServer, so a retry runs on its
			// own new thread.
			socketServer = new Thread() {
				@Override
				public void run() {
					connect();
				}
			};
			socketServer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void connect(){
		Log.e(TAG, "-开始建立长连接。。。-");
		
		 final NioEventLoopGroup g = group = new NioEventLoopGroup();		
		try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(group);
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.handler(new MyClientInitializer(context));
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrap.option(ChannelOption.TCP_NODELAY, true);

            // Start the client.
            cf = bootstrap.connect(new InetSocketAddress(HOST, PORT));
            mChannel = cf.sync().channel();
        } catch (Exception e) {
        	e.printStackTrace();
        	// No retry when the thread was interrupted or the group is already shutting down, as
        	// after destroy().
        	if (e instanceof InterruptedException || g.isShuttingDown()) return;
        	g.shutdownGracefully();
        	Log.e(TAG, "-服务器无法连接，准备重连服务器-");
        	count++;
			// 最多重试5次，每次换一个端口
			if (count <= 5) {
				try {
					Thread.sleep(200);
				} catch (Exception e2) {
					e2.printStackTrace();
					return;
				}				
				// Example: first failure gives count 1, so the next attempt uses port 30001; the
				// sixth failure stops retrying.
				PORT = count + 30000;
				connected();
            }
		}

	}
	
	//发送消息
	public static void sendMessage(final String msg){		
		mHandler.post(new Runnable(){
			@Override
			public void run(){
				//数据发送操作
				try {
			    	Log.i(TAG, "-发送的数据："+msg+"-");
			    	// CRLF marks the end of each message for the peer.
			    	mChannel.writeAndFlush(msg + end);
			        mChannel.read();
			    } catch (Exception e) {
			        e.printStackTrace();
			        // If no connection has completed yet, mChannel is null; the exception is
			        // caught and only logged.
			        Log.e(TAG, "-数据无法发送到服务器-");
			    }
			}
		});
    }
	
	/**
	 * Does nothing until a connect has created a group; it then also interrupts the current
	 * connect thread.
	 */
	public static void destroy(){	
		if (group != null) {
			group.shutdownGracefully();
			socketServer.interrupt();
			Log.e(TAG, "-调用销毁长连接-");
		}
	}
	
}
