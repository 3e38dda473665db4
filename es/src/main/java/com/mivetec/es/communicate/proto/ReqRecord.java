/*
 * Request messages encode themselves into a Netty ByteBuf and expose their Header.
 */
package com.mivetec.es.communicate.proto;

import java.io.IOException;

import io.netty.buffer.ByteBuf;

public interface ReqRecord {
	
	public  ByteBuf  serialize() throws IOException, Exception;

	public Header getHeader() ;
 
}
