package com.mivetec.es.communicate.utils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Length-prefixed fields of the wire format: an int length before the bytes, or one length byte
 * before bytes that are zero-filled to a fixed size.
 */
public class SerializeUtils {

	private static final Charset UTF8 = Charset.forName("utf-8");

	public static void writeDataWithIntLen(ByteBuf buffer, byte[] data) {
		buffer.writeInt(data.length);
		buffer.writeBytes(data);
	}

	public static String readStrIntLen(ByteBuf buffer) throws IOException {
		int length = buffer.readInt();
		if (length < 0 || length > buffer.readableBytes()) {
			throw new IOException("invalid string length: " + length);
		}
		byte[] data = new byte[length];
		buffer.readBytes(data);
		return new String(data, UTF8);
	}

	public static void writeDataWithByteLenFillZeo(ByteBuf buffer, byte[] data, byte max) {
		buffer.writeByte(data.length);
		buffer.writeBytes(data);
		buffer.writeZero(max - data.length);
	}

	public static String readStrByteLenFixLen(ByteBuf buffer, byte max) throws IOException {
		int length = buffer.readUnsignedByte();
		if (length > max) {
			throw new IOException("invalid string length: " + length);
		}
		byte[] data = new byte[max];
		buffer.readBytes(data);
		return new String(data, 0, length, UTF8);
	}
}
