package com.mivetec.es.communicate.proto;

import java.io.IOException;

import org.jboss.netty.buffer.ChannelBuffer;

/**
 * Outgoing message. serialize returns the header followed by any body, ready to write.
 */
public abstract interface ReqRecord {
	
	public  ChannelBuffer  serialize() throws IOException, Exception;

	public Header getHeader() ;
 
}
