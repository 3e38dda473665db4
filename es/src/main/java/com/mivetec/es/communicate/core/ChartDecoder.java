/*
 * Splits the inbound Netty stream into whole messages, each a fixed-length header read as
 * little-endian followed by a body whose length the header gives. Returning null tells
 * FrameDecoder to wait for more bytes. A complete frame is returned as one composite buffer of
 * header plus body, with the header part rewound so downstream code parses from byte 0.
 */
package com.mivetec.es.communicate.core;

import com.mivetec.es.communicate.proto.Header;

import java.nio.ByteOrder;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.CorruptedFrameException;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class ChartDecoder extends FrameDecoder {
	@Override
	protected Object decode(ChannelHandlerContext ctx, Channel channel,ChannelBuffer buffer) throws Exception {

		buffer.markReaderIndex();

		if (buffer.readableBytes() < Header.getMessageHeaderLength())
			return null;

		byte[] headBytes = new byte[Header.getMessageHeaderLength()];
		buffer.readBytes(headBytes);
		ChannelBuffer dynamic = ChannelBuffers.wrappedBuffer(ByteOrder.LITTLE_ENDIAN, headBytes);
		Header header = new Header();
		header.deserialize(dynamic);
		dynamic.resetReaderIndex();

		// 消息体未收全时回退读指针，等待更多数据
		int msgBodyLen = header.getMessageBodyLen();
		if (msgBodyLen < 0) {
			throw new CorruptedFrameException("negative message body length: " + msgBodyLen);
		}
		// If the header announces 100 body bytes but only 60 follow, the reader index goes back to
		// the mark so the header is parsed again on the next call.
		if (buffer.readableBytes() < msgBodyLen) {
			buffer.resetReaderIndex();
			return null;
		}

		byte[] bodyBytes = new byte[msgBodyLen];
		ChannelBuffer bodyDynamic = ChannelBuffers.wrappedBuffer(ByteOrder.LITTLE_ENDIAN, bodyBytes);
		buffer.readBytes(bodyBytes);
		ChannelBuffer packgeDynamic = ChannelBuffers.wrappedBuffer(dynamic,bodyDynamic);

		return packgeDynamic;
	}
}
