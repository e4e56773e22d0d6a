/*
 * Builds each new socket channel's pipeline, and the order matters. Incoming bytes are split into
 * frames, decoded to strings and then passed to MyClientHandler. Outgoing strings pass through the
 * encoder only.
 */
package com.alroria.nettySocket;

import android.content.Context;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

/** 长连接的管道: 服务器的每条消息以 `|` 结尾, 按它分帧后以 UTF-8 字符串交给 MyClientHandler; 发出的字符串以 UTF-8 编码 */
public class MyClientInitializer extends ChannelInitializer<SocketChannel> {
	private Context context;

	public MyClientInitializer(Context context) {
		this.context = context;
	}

	@Override
	protected void initChannel(SocketChannel ch) {
		// The delimiter is stripped from each frame. Data longer than 8 MiB without a delimiter
		// fails decoding.
		ch.pipeline().addLast(new DelimiterBasedFrameDecoder(8 * 1024 * 1024, Unpooled.copiedBuffer("`|`", CharsetUtil.UTF_8)));
		ch.pipeline().addLast(new StringDecoder(CharsetUtil.UTF_8));
		ch.pipeline().addLast(new StringEncoder(CharsetUtil.UTF_8));
		ch.pipeline().addLast(new MyClientHandler(context));
	}
}
