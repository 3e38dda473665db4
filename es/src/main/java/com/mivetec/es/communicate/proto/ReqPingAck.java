/*
 * Builds a RESP_PING_ACK message back to a given user. The constructor fills one Header with the
 * sender, destination, message ID, fixed client type and start token, and serialize returns that
 * header.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.common.MessageType;

import io.netty.buffer.ByteBuf;

/**
 * Header-only reply to a ping. It is addressed to the given user rather than to "_0".
 */
public class ReqPingAck implements ReqRecord {
	private Header header;

	public ReqPingAck(byte maxLengthOfUserID, int messageID, String userID, String targetUserID) {
		this.header = new Header(maxLengthOfUserID);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken((byte) -1);
		this.header.setUserID(userID);
		this.header.setDestUserID(targetUserID);

		this.header.setMessageID(messageID);
		// The type is the response type RESP_PING_ACK, though this object is sent as a ReqRecord
		// like the requests.
		this.header.setMessageType(MessageType.RESP_PING_ACK.getType());
	}

	@Override
	public Header getHeader() {
		return this.header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	@Override
	public ByteBuf serialize() throws Exception {
		return this.header.serialize();
	}
}
