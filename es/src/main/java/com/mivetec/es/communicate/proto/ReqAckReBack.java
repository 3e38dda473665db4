/*
 * Builds an acknowledgement request with every header field set in the constructor; serialize
 * writes only the current header, including one swapped in through setHeader.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.common.MessageType;

import io.netty.buffer.ByteBuf;

/**
 * Header-only acknowledgement addressed to the target user. messageBodyLen stays 0 and no body is
 * written.
 */
public class ReqAckReBack implements ReqRecord {

	private Header header;

	/**
	 * Client type, start token and message type are fixed here; only the sender, target and
	 * message ID come from the caller.
	 */
	public ReqAckReBack(final byte maxLengthOfUserID, final int messageID, final String userID, final String targetUserID) {
		this.header = new Header(maxLengthOfUserID);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken((byte) 0xff);
		this.header.setUserID(userID);
		this.header.setDestUserID(targetUserID);
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.ACK_RESP.getType());
	}

	@Override
	public Header getHeader() {
		return this.header;
	}

	public void setHeader(final Header header) {
		this.header = header;
	}

	@Override
	public ByteBuf serialize() throws Exception {
		return this.header.serialize();
	}
}
