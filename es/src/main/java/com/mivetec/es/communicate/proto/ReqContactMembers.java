/*
 * Builds an outbound REQ_RESP_CONTACTMATE request that carries one group ID. The constructor fixes
 * the header fields, and serialize writes the header and then a body holding a total-length int
 * and the length-prefixed UTF-8 group ID.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.utils.BufferUtils;
import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

public class ReqContactMembers implements ReqRecord {
	private Header header;

	public ReqContactMembers(byte maxLengthOfUserID, int messageID, String userID, String groupID) {
		header = new Header(maxLengthOfUserID);

		header.setClientType(ClientType.ANDROID.getType());
		header.setStartToken((byte) 0xFF);
		header.setUserID(userID);
		header.setDestUserID("_0");
		header.setMessageID(messageID);
		header.setMessageType(MessageType.REQ_RESP_CONTACTMATE.getType());

		this.groupID = groupID;
	}

	/**
	 * 1、4 [组id长度]
	 * 2、N [组id]
	 */
	private String groupID;

	@Override
	public ByteBuf serialize() throws Exception {
		ByteBuf body = BufferUtils.newBuffer();
		byte[] groupIDBytes = this.groupID.getBytes("utf-8");

		// Counts the 4-byte group ID length plus its bytes. The header gets 4 more for the leading
		// bodyLen int, so "g1" gives bodyLen 6 and a header length of 10.
		int bodyLen = 4 + groupIDBytes.length;
		body.writeInt(bodyLen);
		SerializeUtils.writeDataWithIntLen(body, groupIDBytes);

		// This has to run before header.serialize so that the encoded header carries the body
		// length.
		header.setMessageBodyLen(bodyLen + 4);
		ByteBuf result = header.serialize();
		result.writeBytes(body);
		return result;
	}

	@Override
	public Header getHeader() {
		return this.header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}
}
