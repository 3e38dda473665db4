/*
 * Fixed-size message header: start token, client type, message type, message ID and body length,
 * then the sender and destination IDs, each in a slot sized by maxLengthOfUserID. The constructor
 * rounds the header length up to a multiple of 4 and widens the ID slot to fill the padding.
 * serialize and deserialize both use that slot size, so both ends must build Header with the same
 * value. Message classes such as CustomMessage construct one, set its body length, and write it
 * ahead of their body.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.utils.BufferUtils;
import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

public class Header {
	/**
	 * Field initializers run before the constructor, which always overwrites both values.
	 */
	private byte maxLengthOfUserID = 11;
	private int messageHeaderLength = 36;

	public byte getMaxLengthOfUserID() {
		return maxLengthOfUserID;
	}

	public Header(byte maxLengthOfUserID) {
		// The defaults are a 0xFF start token and the ANDROID client type.
		startToken = (byte) 0xFF;
		clientType = ClientType.ANDROID.getType();

		// byte is signed, so only values from 1 to 127 pass.
		if (maxLengthOfUserID <= 0) {
			throw new RuntimeException("maxLen must be greater than 0 !");
		}

		if ((maxLengthOfUserID & 0xFF) > 0xFF) {
			throw new RuntimeException("maxLen must be less than 255 !");
		}

		// 包头长度按4字节对齐
		int headerLength = 1 + 1 + 2 + 4 + 4 + (maxLengthOfUserID << 1) + 1 + 1;
		// Integer division followed by the shift rounds down to a multiple of 4; the next lines
		// add 4 when there was a remainder.
		int alignedLength = headerLength / 4 << 2;
		if (headerLength % 4 > 0) {
			alignedLength = alignedLength + 4;
		}

		this.messageHeaderLength = alignedLength;
		// The padding goes to the ID slots. Example: 10 gives 34, aligned 36, slot (36−14)/2 = 11;
		// 11 gives 36 unchanged and slot 11. Because the length is even, the slot grows by at most
		// one.
		this.maxLengthOfUserID = (byte) ((alignedLength - 14) / 2);
	}

	public ByteBuf serialize() throws Exception {
		// Compares String.length, a count of characters, against the slot; a null userID or
		// destUserID throws NullPointerException here.
		if (userID.length() > maxLengthOfUserID) {
			throw new Exception("Length of UserID " + userID + " exceed limited !");
		}
		if (destUserID.length() > maxLengthOfUserID) {
			throw new Exception("Length of destUserID " + destUserID + " exceed limited !");
		}

		// This write order is the wire layout that deserialize reads back.
		ByteBuf buffer = BufferUtils.newBuffer();
		buffer.writeByte(startToken);
		buffer.writeByte(clientType);
		buffer.writeShort(messageType);
		buffer.writeInt(messageID);
		buffer.writeInt(messageBodyLen);
		SerializeUtils.writeDataWithByteLenFillZeo(buffer, userID.getBytes("utf-8"), this.maxLengthOfUserID);
		SerializeUtils.writeDataWithByteLenFillZeo(buffer, destUserID.getBytes("utf-8"), this.maxLengthOfUserID);
		return buffer;
	}

	public void deserialize(ByteBuf buffer) throws IOException {
		startToken = buffer.readByte();
		clientType = buffer.readByte();
		messageType = buffer.readShort();
		messageID = buffer.readInt();
		messageBodyLen = buffer.readInt();
		// The slot width comes from this instance, so the receiving Header needs the same
		// maxLengthOfUserID as the sender's.
		userID = SerializeUtils.readStrByteLenFixLen(buffer, this.maxLengthOfUserID);
		destUserID = SerializeUtils.readStrByteLenFixLen(buffer, this.maxLengthOfUserID);
	}

	/**
	 * 包头的开始标识
	 */
	private byte startToken;

	/**
	 * 客户端类型
	 */
	private byte clientType;

	/**
	 * 消息类型。
	 */
	private short messageType;

	/**
	 * 表示该条消息的ID
	 */
	private int messageID;

	/**
	 * 表示该消息体的长度
	 */
	private int messageBodyLen;

	/**
	 * 该消息的发送方ID
	 */
	private String userID;

	/**
	 * 该消息要发送到的目标用户ID
	 */
	private String destUserID;

	public byte getStartToken() {
		return startToken;
	}

	public void setStartToken(byte startToken) {
		this.startToken = startToken;
	}

	public byte getClientType() {
		return clientType;
	}

	public void setClientType(byte clientType) {
		this.clientType = clientType;
	}

	public short getMessageType() {
		return messageType;
	}

	public void setMessageType(short messageType) {
		this.messageType = messageType;
	}

	public int getMessageID() {
		return messageID;
	}

	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}

	public int getMessageBodyLen() {
		return messageBodyLen;
	}

	public void setMessageBodyLen(int messageBodyLen) {
		this.messageBodyLen = messageBodyLen;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getDestUserID() {
		return destUserID;
	}

	public void setDestUserID(String destUserID) {
		this.destUserID = destUserID;
	}

	/**
	 * Covers the seven wire fields, but not the slot size or the header length; equals compares
	 * the same set.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + clientType;
		result = prime * result + ((destUserID == null) ? 0 : destUserID.hashCode());
		result = prime * result + messageBodyLen;
		result = prime * result + messageID;
		result = prime * result + messageType;
		result = prime * result + startToken;
		result = prime * result + ((userID == null) ? 0 : userID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Header other = (Header) obj;
		if (clientType != other.clientType)
			return false;
		if (destUserID == null) {
			if (other.destUserID != null)
				return false;
		} else if (!destUserID.equals(other.destUserID))
			return false;
		if (messageBodyLen != other.messageBodyLen)
			return false;
		if (messageID != other.messageID)
			return false;
		if (messageType != other.messageType)
			return false;
		if (startToken != other.startToken)
			return false;
		if (userID == null) {
			if (other.userID != null)
				return false;
		} else if (!userID.equals(other.userID))
			return false;
		return true;
	}

	/**
	 * The aligned byte count of the serialized header, e.g. 36 for a slot of 11.
	 */
	public int getMessageHeaderLength() {
		return messageHeaderLength;
	}

	@Override
	public String toString() {
		String text = "Type:" + messageType + " " + "startToken:" + startToken + "clientType:" + clientType + "messageID" + messageID + "messageBodyLen" + messageBodyLen + "userID" + userID + "destUserID" + destUserID;

		return text;
	}
}
