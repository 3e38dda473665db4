/*
 * Builds a REQ_PING request held in one Header, which serialize returns as the whole message.
 * Callers pick the destination by choosing a constructor.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.common.MessageType;

import io.netty.buffer.ByteBuf;

public class ReqPing implements ReqRecord {
	private Header header;

	/**
	 * Pings the system destination "_0".
	 */
	public ReqPing(byte maxLengthOfUserID, int messageID, String userID) {
		// The user ID limit comes from the caller, and nothing here checks userID or the
		// destination against it.
		this.header = new Header(maxLengthOfUserID);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken((byte) -1);
		this.header.setUserID(userID);

		this.header.setDestUserID("_0");

		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.REQ_PING.getType());
	}

	/**
	 * Pings the given user directly. Otherwise it matches the system ping, and neither form
	 * carries a body.
	 */
	public ReqPing(byte maxLengthOfUserID, int messageID, String userID, String targetUserID) {
		this.header = new Header(maxLengthOfUserID);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken((byte) -1);
		this.header.setUserID(userID);
		// targetUserID is stored as given, so a null or over-long ID reaches Header with no check
		// in this class.
		this.header.setDestUserID(targetUserID);

		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.REQ_PING.getType());
	}

	@Override
	public ByteBuf serialize() throws Exception {
		return this.header.serialize();
	}

	@Override
	public Header getHeader() {
		return this.header;
	}

	/**
	 * Replacing the header also replaces its REQ_PING type, so serialize then sends whatever the
	 * new header holds.
	 */
	public void setHeader(Header header) {
		this.header = header;
	}
}
