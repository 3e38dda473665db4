package com.mivetec.es.communicate.proto;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

public class RespHeartBeat implements RespRecord{
    /**
     * A heartbeat reply has no body fields, so nothing is read and the buffer position is left as
     * it is.
     */
    @Override 
    public void deserialize(ByteBuf buffer) throws IOException {
    }
    
     private com.mivetec.es.communicate.proto.Header header;
	 
	 @Override
	 public com.mivetec.es.communicate.proto.Header getHeader() {
		 return header;
	 }
	 
	 @Override
	 public void setHeader(com.mivetec.es.communicate.proto.Header header) {
		 this.header = header;
	 }
}
