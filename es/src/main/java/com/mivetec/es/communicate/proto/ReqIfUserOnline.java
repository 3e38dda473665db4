/*
 * Asks whether one user is online, typed REQ_OR_RESP_IF_USER_ONLINE and sent to "_0". The queried
 * ID travels in the body, while the header carries the asker's ID. serialize writes the body and
 * then prepends the header with its length.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.utils.BufferUtils;
import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

/**
 * 查询用户是否在线
 */
public class ReqIfUserOnline implements ReqRecord {
	private Header header;

	public ReqIfUserOnline(byte maxLengthOfUserID, int messageID, String userID, String queryUserID) {
		header = new Header(maxLengthOfUserID);

		header.setClientType(ClientType.ANDROID.getType());
		header.setStartToken((byte) 0xFF);
		header.setUserID(userID);

		header.setDestUserID("_0");
		header.setMessageID(messageID);
		header.setMessageType(MessageType.REQ_OR_RESP_IF_USER_ONLINE.getType());

		this.targetUserID = queryUserID;
	}

	/**
	 * 1、4 被查询的在线用户ID长度
	 * 2、N 被查询的在线用户ID
	 */
	private String targetUserID;

	@Override
	public ByteBuf serialize() throws Exception {
		ByteBuf body = BufferUtils.newBuffer();
		byte[] targetUserIDBytes = this.targetUserID.getBytes("utf-8");

		// The length field plus the UTF-8 bytes. Example: a 4-byte ID gives 8, and the header body
		// length is 12.
		int bodyLen = 4 + targetUserIDBytes.length;
		body.writeInt(bodyLen);
		SerializeUtils.writeDataWithIntLen(body, targetUserIDBytes);

		header.setMessageBodyLen(bodyLen + 4);
		ByteBuf result = header.serialize();
		result.writeBytes(body);
		return result;
	}

	/**
	 * Returns the queried user, not the header's sender.
	 */
	public String getUserID() {
		return this.targetUserID;
	}

	public void setUserID(String userID) {
		this.targetUserID = userID;
	}

	@Override
	public Header getHeader() {
		return this.header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}
}
