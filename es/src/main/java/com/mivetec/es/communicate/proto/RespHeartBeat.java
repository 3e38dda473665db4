/*
 * Heartbeat response with no body: deserialize consumes no bytes, and only the header set from
 * outside carries data.
 */
package com.mivetec.es.communicate.proto;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

public class RespHeartBeat implements RespRecord{
    @Override 
    public void deserialize(ByteBuf buffer) throws IOException {
    }
    
     private Header header;
	 
	 @Override
	 public Header getHeader() {
		 return header;
	 }
	 
	 @Override
	 public void setHeader(Header header) {
		 this.header = header;
	 }
}
