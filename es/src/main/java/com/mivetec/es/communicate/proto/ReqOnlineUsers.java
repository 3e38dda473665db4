/*
 * Builds a REQ_OR_RESP_ONLINE_USERS request. The constructor sets the sender, message ID, client
 * type and start token on one Header, and serialize returns just that header.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.common.MessageType;

import io.netty.buffer.ByteBuf;

/**
 * Header-only request to the system destination "_0". serialize writes no body, so the whole
 * package is the header.
 */
public class ReqOnlineUsers implements ReqRecord {

	private Header header;

	public ReqOnlineUsers(byte maxLengthOfUserID, int messageID, String userID) {
		this.header = new Header(maxLengthOfUserID);
		// The client type is fixed to ANDROID, and no constructor parameter changes it.
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken((byte) -1);
		this.header.setUserID(userID);
		this.header.setDestUserID("_0");
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.REQ_OR_RESP_ONLINE_USERS
				.getType());
	}

	@Override
	public ByteBuf serialize() throws Exception {
		return this.header.serialize();
	}

	@Override
	public Header getHeader() {
		// Returns the live header, so any edits made through it show up in the next serialize
		// call.
		return this.header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

}
