/*
 * A response record made of a header alone: deserialize consumes no body bytes, and the header
 * arrives through setHeader.
 */
package com.mivetec.es.communicate.proto;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

public class NotifyForceOut implements RespRecord {
	private Header header;

	@Override
	public void deserialize(ByteBuf buffer) throws IOException {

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
