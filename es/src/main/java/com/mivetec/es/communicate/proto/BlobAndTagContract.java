/*
 * Wire form of a message with an optional text tag. serialize writes totalLen, the message length,
 * the message bytes, the tag length and the UTF-8 tag bytes, and deserialize reads them back in
 * that order. totalLen counts both length fields and both payloads but not itself: "tagged" with
 * tag "t1" gives 4+6+4+2 = 16, in 20 written bytes.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.utils.BufferUtils;
import com.mivetec.es.communicate.utils.SerializeUtils;
import com.mivetec.es.communicate.utils.StringUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

public class BlobAndTagContract {
	private int totalLen;
	private int msgLength;

	private byte[] msg;
	private String tag;
	private int tagLength;

	public byte[] getMsg() {
		return this.msg;
	}

	public void setMsg(byte[] msg) {
		this.msg = msg;
	}

	public String getTag() {
		return this.tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public BlobAndTagContract(byte[] info, String tag) {
		this.msg = info;
		this.tag = tag;
		int tempLen = 0;
		// A null tag makes getBytes throw, which leaves tempLen at 0.
		try {
			tempLen = tag.getBytes("UTF8").length;
		} catch (Exception ex) {
		}
		this.msgLength = info.length;
		// When isBlank holds, tagLength is 0 and serialize writes no tag bytes.
		this.tagLength = StringUtils.isBlank(tag) ? 0 : tempLen;
		this.totalLen = 8 + this.msg.length
				+ this.tagLength;
	}

	public BlobAndTagContract() {
	}

	public ByteBuf serialize() throws Exception {
		ByteBuf buffer = BufferUtils.newBuffer();

		buffer.writeInt(this.totalLen);
		buffer.writeInt(this.msgLength);
		buffer.writeBytes(this.msg);
		buffer.writeInt(this.tagLength);
		if (this.tagLength > 0)
			buffer.writeBytes(tag.getBytes("UTF8"));
		return buffer;
	}

	public void deserialize(ByteBuf buffer) throws IOException {
		this.totalLen = buffer.readInt();
		this.msgLength = buffer.readInt();
		// The length is checked before the array is allocated.
		if (this.msgLength < 0 || this.msgLength > buffer.readableBytes()) {
			throw new IOException("invalid message length: " + this.msgLength);
		}
		msg = new byte[msgLength];
		buffer.readBytes(msg);
		// Expected to read the int length and tag bytes that serialize wrote.
		this.tag = SerializeUtils.readStrIntLen(buffer);
	}
}
