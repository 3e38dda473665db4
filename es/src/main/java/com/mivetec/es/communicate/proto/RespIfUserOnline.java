/*
 * Decodes a reply about whether a user is online: a 4-byte body length, then one status byte; the
 * header is supplied separately through setHeader.
 */
package com.mivetec.es.communicate.proto;

import java.io.IOException;

import io.netty.buffer.ByteBuf;

public class RespIfUserOnline implements RespRecord {

	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		// Each read advances the buffer's reader index, so the length must be read before the
		// status byte.
		this.bodyLen = buffer.readInt();
		this.online = buffer.readByte();
	}

	private Header header;

	private int bodyLen;

	private byte online;

	public int getBodyLen() {
		return this.bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public byte getOnline() {
		return this.online;
	}

	public void setOnline(byte online) {
		this.online = online;
	}

	@Override
	public Header getHeader() {
		return this.header;
	}

	@Override
	public void setHeader(Header header) {
		this.header = header;
	}
}
