/*
 * Ping response with an empty body: deserialize reads nothing from the buffer, so the message's
 * information lives only in the header.
 */
package com.mivetec.es.communicate.proto;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

/**
 * ping的应答
 * 
 *
 */
public class RespPing implements RespRecord {

	private Header header;
	 
	 @Override
	 public Header getHeader() {
		 return header;
	 }
	 
	 @Override
	 public void setHeader(Header header) {
		 this.header = header;
	 }

	
	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
	}

}
