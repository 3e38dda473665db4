/*
 * Decodes an address response, read in this order: a 4-byte body length, the IP as an
 * int-length-prefixed string, then the port as a 4-byte int. The header is attached separately
 * through setHeader.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

public class RespMyIP implements RespRecord{
    private int bodyLen; 
    private String ip; 
    private int port;
    
    @Override
    public void deserialize(ByteBuf buffer) throws IOException {
        this.bodyLen = buffer.readInt();
        this.ip = SerializeUtils.readStrIntLen(buffer)  ;       
        // The port is a full 4-byte int on the wire, and its value is stored without any range
        // check.
        this.port = buffer.readInt();
    }
    
    public int getBodyLen() {
        return bodyLen;
    }
    public void setBodyLen(int bodyLen) {
        this.bodyLen = bodyLen;
    }
    public String getIp() {
        return ip;
    }
    public void setIp(String ip) {
        this.ip = ip;
    }
    public int getPort() {
        return port;
    }
    public void setPort(int port) {
        this.port = port;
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
