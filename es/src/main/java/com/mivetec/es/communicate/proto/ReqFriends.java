/*
 * Requests a friend list, typed REQ_OR_RESP_FRIENDS and sent to "_0". One constructor sets the
 * online-only flag and the other sets a query tag. The body always carries both, so whichever is
 * unset goes out as 0 or an empty tag.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.utils.BufferUtils;
import com.mivetec.es.communicate.utils.SerializeUtils;
import com.mivetec.es.communicate.utils.StringUtils;

import io.netty.buffer.ByteBuf;

/**
 * 获取好友列表
 */
public class ReqFriends implements ReqRecord {

	private Header header;

	public ReqFriends(byte maxLengthOfUserID, int messageID, String userID, boolean onlyGetOnlineUser) {
		header = new Header(maxLengthOfUserID);

		header.setClientType(ClientType.ANDROID.getType());
		header.setStartToken((byte) 0xFF);
		header.setUserID(userID);

		header.setDestUserID("_0");
		header.setMessageID(messageID);
		header.setMessageType(MessageType.REQ_OR_RESP_FRIENDS.getType());
		if (onlyGetOnlineUser) {
			// The flag is 1 for online users only, 0 otherwise; the tag-based constructor leaves
			// it at 0.
			this.online = (byte) (1 & 0xFF);
		} else {
			this.online = (byte) (0 & 0xFF);
		}
	}

	public ReqFriends(byte maxLengthOfUserID, int messageID, String userID, String queryKey) {
		header = new Header(maxLengthOfUserID);

		header.setClientType(ClientType.ANDROID.getType());
		header.setStartToken((byte) 0xFF);
		header.setUserID(userID);

		header.setDestUserID("_0");
		header.setMessageID(messageID);
		header.setMessageType(MessageType.REQ_OR_RESP_FRIENDS.getType());

		this.tag = queryKey;
	}

	/**
	1、1 是否只显示在线用户列表
	 */
	private byte online;

	/**
	 * 1、4 查询条件长度
	 * 2、N 查询条件
	 */
	private String tag;

	@Override
	public ByteBuf serialize() throws Exception {
		ByteBuf body = BufferUtils.newBuffer();
		// A tag that isNotBlank rejects is sent as a zero-length field.
		byte[] tagBody = new byte[0];
		if (!StringUtils.isNotBlank(tag)) {
			//ignore
		} else {
			tagBody = tag.getBytes("utf-8");
		}
		// The online byte, the tag length int and the tag bytes. Example: tag "ab" gives 1+4+2 =
		// 7, and the header body length is 11.
		int bodyLen = 1 + 4 + tagBody.length;
		body.writeInt(bodyLen);
		body.writeByte(this.online);
		SerializeUtils.writeDataWithIntLen(body, tagBody);
		header.setMessageBodyLen(bodyLen + 4);
		ByteBuf result = header.serialize();
		result.writeBytes(body);
		result.capacity(result.writerIndex());//将容量收缩到实际写入的长度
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
