/*
 * Decodes a friend status notification from a Netty ByteBuf into a RespRecord. deserialize fills
 * only the body fields, so the header has to be supplied separately through setHeader.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.utils.SerializeUtils;

import java.io.IOException;

import io.netty.buffer.ByteBuf;

public class NotifyFriendOnOrOffline implements RespRecord {
	/**
	 * deserialize leaves this untouched, so it stays null until setHeader is called.
	 */
	private Header header;

	private int bodyLen;

	private byte connected;
	private String friendUserID;

	@Override
	public void deserialize(final ByteBuf buffer) throws IOException {
		// Reads in fixed wire order: an int body length, one connected byte, then the friend ID.
		// Changing the order would misalign every later read.
		this.bodyLen = buffer.readInt();
		this.connected = buffer.readByte();
		this.friendUserID = SerializeUtils.readStrIntLen(buffer);

	}

	@Override
	public Header getHeader() {
		return this.header;
	}

	@Override
	public void setHeader(final Header header) {
		this.header = header;
	}

	public int getBodyLen() {
		return this.bodyLen;
	}

	public void setBodyLen(final int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public byte getConnected() {
		return this.connected;
	}

	public void setConnected(final byte connected) {
		this.connected = connected;
	}

	public String getFriendUserID() {
		return this.friendUserID;
	}

	public void setFriendUserID(final String friendUserID) {
		this.friendUserID = friendUserID;
	}

}
