/*
 * Decodes a group-member notification from a Netty ByteBuf. deserialize reads an int body length
 * and then the member ID, while the header is set only through setHeader.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.utils.SerializeUtils;

import java.io.IOException;

import io.netty.buffer.ByteBuf;

public class NotifyGroupMemberOffline implements RespRecord {
	private Header header;
	private int bodyLen;
	private String memberID;

	@Override
	public void deserialize(final ByteBuf buffer) throws IOException {
		// Each read advances the buffer's reader index, so the length has to be consumed before
		// the member ID.
		this.bodyLen = buffer.readInt();
		this.memberID = SerializeUtils.readStrIntLen(buffer);

	}

	public int getBodyLen() {
		return this.bodyLen;
	}

	public void setBodyLen(final int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public String getMemberID() {
		return this.memberID;
	}

	public void setMemberID(final String memberID) {
		this.memberID = memberID;
	}

	@Override
	public Header getHeader() {
		return this.header;
	}

	@Override
	public void setHeader(final Header header) {
		this.header = header;
	}

}
