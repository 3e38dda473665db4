/*
 * Builds and parses a general-purpose message: a Header followed by a body of content bytes and an
 * integer information type. Senders pick a constructor that fills the header with sender,
 * destination, ID and message type, then call serialize, which writes the body first so the header
 * can carry its length. Receivers attach a parsed header through setHeader and call deserialize
 * for the body. buildResp turns a received message into its own reply in place.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

public class CustomMessage implements ReqRecord, RespRecord {

	/**
	 * Null after the no-argument and byte-array constructors, so serialize and buildResp need it
	 * set through setHeader first.
	 */
	private Header header;
	/**
	 * Filled only by deserialize or setBodyLen; serialize computes its own local value and does
	 * not store it here.
	 */
	private int bodyLen;
	private byte[] content;
	private int informationType;

	/**
	 * Sends to the fixed destination "_0". The flags are tested in order, so isQuery wins over
	 * isAckReq, which wins over isPostNormal; all false gives NORMAL_MESSAGE_SYNC.
	 */
	public CustomMessage(byte maxLengthOfUserID, int messageId, String sendUser, int informationType, byte[] content,
			boolean isQuery, boolean isAckReq, boolean isPostNormal) {
		this.header = new Header(maxLengthOfUserID);
		this.header.setClientType(ClientType.ANDROID.getType());
		// (byte) -1 is 0xFF, the same start token the Header constructor already sets.
		this.header.setStartToken((byte) -1);
		this.header.setUserID(sendUser);
		this.header.setDestUserID("_0");
		this.header.setMessageID(messageId);
		if (isQuery) {
			this.header.setMessageType(MessageType.QUERY_SYNC.getType());
		} else if (isAckReq) {
			this.header.setMessageType(MessageType.ACK_REQ.getType());
		} else if (isPostNormal) {
			this.header.setMessageType(MessageType.NORMAL_MESSAGE_ASYNC.getType());
		} else {
			this.header.setMessageType(MessageType.NORMAL_MESSAGE_SYNC.getType());
		}
		this.informationType = informationType;
		this.content = content;
	}

	/**
	 * Always typed NORMAL_MESSAGE_ASYNC; the start token keeps the Header default.
	 */
	public CustomMessage(byte maxLengthOfUserID, int messageId, String sendUser, String destUser, int informationType,
			byte[] content) {
		this.header = new Header(maxLengthOfUserID);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setUserID(sendUser);
		this.header.setDestUserID(destUser);
		this.header.setMessageID(messageId);
		this.header.setMessageType(MessageType.NORMAL_MESSAGE_ASYNC.getType());
		this.informationType = informationType;
		this.content = content;
	}

	public CustomMessage(byte maxLengthOfUserID, int messageId, String sendUser, String destUser, int informationType,
			byte[] content, MessageType messageType) {
		this.header = new Header(maxLengthOfUserID);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setUserID(sendUser);
		this.header.setDestUserID(destUser);
		this.header.setMessageID(messageId);
		this.header.setMessageType(messageType.getType());
		this.informationType = informationType;
		this.content = content;
	}

	public CustomMessage(byte maxLengthOfUserID, int messageId, String sendUser, String destUser,
			int informationType, byte[] content, boolean isQuery, boolean isAckReq, boolean isPostNormal) {
		// The delegated constructor sets destination "_0", so the destination has to be
		// overwritten afterwards.
		this(maxLengthOfUserID, messageId, sendUser, informationType, content, isQuery, isAckReq, isPostNormal);
		this.header.setDestUserID(destUser);
	}

	public CustomMessage() {
	}

	/**
	 * Only content and information type come from BinaryInformation; the header stays null.
	 */
	public CustomMessage(byte[] binInfo) {
		BinaryInformation bin = new BinaryInformation(binInfo);
		this.content = bin.getContent();
		this.informationType = bin.getInformationType();
	}

	@Override
	public ByteBuf serialize() throws Exception {
		ByteBuf buffer = BufferUtils.newBuffer();
		// Null content is written as length 0 with no content bytes.
		int contentLength = this.content == null ? 0 : this.content.length;
		// bodyLen counts everything after its own int: the content length field, the content and
		// the information type. Example: 10 content bytes give bodyLen 18, 22 body bytes in all,
		// and a header body length of 22.
		int bodyLen = contentLength + 4 + 4;
		buffer.writeInt(bodyLen);
		buffer.writeInt(contentLength);
		if (contentLength > 0) {
			buffer.writeBytes(this.content);
		}
		buffer.writeInt(this.informationType);
		// The header's length also covers the leading bodyLen int, hence +4.
		this.header.setMessageBodyLen(bodyLen + 4);
		ByteBuf wholeBufer = this.header.serialize();
		wholeBufer.writeBytes(buffer);
		return wholeBufer;
	}

	/**
	 * Mutates and returns this message rather than a copy: sender and destination swap, the
	 * message ID stays, and QUERY_SYNC becomes QUERY_RESP, while any other type is left unset on
	 * the new Header. The new content and information type come from parsing the given bytes with
	 * BinaryInformation.
	 */
	public CustomMessage buildResp(byte[] content) {
		Header newHeader = new Header(this.header.getMaxLengthOfUserID());
		newHeader.setUserID(this.header.getDestUserID());
		newHeader.setDestUserID(this.header.getUserID());
		if (this.header.getMessageType() == MessageType.QUERY_SYNC.getType()) {
			newHeader.setMessageType(MessageType.QUERY_RESP.getType());
		}
		newHeader.setMessageID(this.header.getMessageID());

		BinaryInformation bin = new BinaryInformation(content);
		this.content = bin.getContent();
		this.informationType = bin.getInformationType();
		this.header = newHeader;
		return this;
	}

	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		// Kept as read and not compared with the bytes that follow.
		this.bodyLen = buffer.readInt();
		int contentLength = buffer.readInt();
		// A zero or negative length reads no bytes and leaves content as it was, null on a fresh
		// instance.
		if (contentLength > 0) {
			// Rejects a length larger than what remains in the buffer before allocating the array.
			if (contentLength > buffer.readableBytes()) {
				throw new IOException("invalid content length: " + contentLength);
			}
			this.content = new byte[contentLength];
			buffer.readBytes(this.content);
		}
		this.informationType = buffer.readInt();
	}

	@Override
	public Header getHeader() {
		return this.header;
	}

	@Override
	public void setHeader(Header header) {
		this.header = header;
	}

	public int getBodyLen() {
		return this.bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public int getInformationType() {
		return informationType;
	}

	public void setInformationType(int informationType) {
		this.informationType = informationType;
	}

}
