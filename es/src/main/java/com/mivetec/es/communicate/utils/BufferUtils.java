package com.mivetec.es.communicate.utils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;

/**
 * Heap buffers in the byte order of the wire (little-endian), growing as they are written.
 */
public class BufferUtils {

	public static ByteBuf newBuffer() {
		return Unpooled.buffer().order(ByteOrder.LITTLE_ENDIAN);
	}

	public static ByteBuf newBuffer(int initialCapacity) {
		return Unpooled.buffer(initialCapacity).order(ByteOrder.LITTLE_ENDIAN);
	}

	public static ByteBuf wrappedBuffer(byte[] data) {
		return Unpooled.wrappedBuffer(data).order(ByteOrder.LITTLE_ENDIAN);
	}
}
