package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

/**
 * Body of the contact online and offline notices: a length int, then the user's ID.
 */
public class UserContract implements RespRecord {
	private Header header;
	private String userID;

	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		buffer.readInt();
		this.userID = SerializeUtils.readStrIntLen(buffer);
	}

	public String getUserID() {
		return this.userID;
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
