/*
 * Models a binary payload laid out as four fields in order: a body length int, a content length
 * int, the content bytes and an information type int. One constructor parses that layout from a
 * byte array, the other builds it from content and a type, and serialize writes the same order
 * back, so the two round-trip.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

public class BinaryInformation {

	private byte[] content;
	private int informationType;
	/**
	 * Counts the bytes after this field: the content length field, the content and the type field.
	 */
	private int bodyLen;
	private int contentLength;

	public BinaryInformation(byte[] binInfo) {
		ByteBuf buffer = BufferUtils.wrappedBuffer(binInfo);
		this.bodyLen = buffer.readInt();
		this.contentLength = buffer.readInt();
		if (this.contentLength > 0) {
			// The length is checked against what remains before the array is allocated, so a bad
			// length throws instead of over-reading.
			if (this.contentLength > buffer.readableBytes()) {
				throw new IndexOutOfBoundsException("content length " + this.contentLength
						+ " exceeds readable bytes " + buffer.readableBytes());
			}
			this.content = new byte[this.contentLength];
			buffer.readBytes(this.content);
		}
		this.informationType = buffer.readInt();
	}

	public BinaryInformation(byte[] contentBody, int informationType) {
		this.informationType = informationType;
		if (contentBody == null) {
			// content length field + information type field
			this.bodyLen = 8;
			this.contentLength = 0;
		} else {
			this.content = contentBody;
			this.contentLength = this.content.length;
			// For example, 5 content bytes give bodyLen 13 and a serialized array of 17 bytes.
			this.bodyLen = 8 + this.contentLength;
		}
	}

	public byte[] getContent() {
		return this.content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public int getInformationType() {
		return this.informationType;
	}

	public void setInformationType(int informationType) {
		this.informationType = informationType;
	}

	public int getBodyLen() {
		return this.bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public byte[] serialize() {
		ByteBuf buffer = BufferUtils.newBuffer();
		buffer.writeInt(this.bodyLen);
		buffer.writeInt(this.contentLength);
		if (this.content != null) {
			buffer.writeBytes(this.content);
		}
		buffer.writeInt(this.informationType);
		// Trims capacity to the bytes written so the returned backing array has no trailing
		// padding.
		buffer.capacity(buffer.writerIndex());
		return buffer.array();
	}
}
