/*
 * Builds a keep-alive request whose header is filled once in the constructor and written out by
 * serialize as the whole message.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.common.MessageType;

import io.netty.buffer.ByteBuf;

/**
 * Header-only keep-alive sent to "_0". messageBodyLen stays 0 and no body follows.
 */
public class ReqHeartBeat implements ReqRecord {

	private Header header;

	public ReqHeartBeat(final byte maxLengthOfUserID, final int messageID, final String userID) {
		this.header = new Header(maxLengthOfUserID);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken((byte) 0xff);
		this.header.setUserID(userID);
		// The destination is the literal "_0" rather than a caller-supplied user, unlike the
		// acknowledgement request.
		this.header.setDestUserID("_0");
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.REQ_HEART_BEAT.getType());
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
	 * Replacing the header changes what the next serialize call writes.
	 */
	public void setHeader(final Header header) {
		this.header = header;
	}

}
