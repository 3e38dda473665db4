/*
 * Common contract for responses: decode the body from a ByteBuf and hold the header.
 */
package com.mivetec.es.communicate.proto;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

/**
 * 应答接口
 * 
 *
 */
public interface RespRecord {

	void deserialize(ByteBuf buffer) throws IOException;

	Header getHeader();

	void setHeader(Header header);

}
