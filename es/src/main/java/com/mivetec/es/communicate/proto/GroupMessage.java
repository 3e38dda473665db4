/*
 * Broadcasts content to a group, typed REQ_OR_NOTIFY_BROADCAST, with an action code for a busy
 * receiver and an information type. The constructor puts the group ID in the header's destination
 * as well as in the body. serialize writes the body and prepends the header. deserialize reads the
 * same fields after the header is attached via setHeader.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.utils.BufferUtils;
import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

public class GroupMessage implements ReqRecord, RespRecord {
	private Header header;

	/**
	 * Leaves every field null or zero, ready for setHeader and deserialize.
	 */
	public GroupMessage() {

	}

	/**
	 * @param uidLen
	 * @param messageID
	 * @param userID 消息的发出者userID
	 * @param action
	 * @param content
	 * @param groupID 该消息要发送到的groupID
	 * @param informationType
	 */
	public GroupMessage(byte uidLen, int messageID, String userID, ActionTypeOnChannelIsBusy action, byte[] content, String groupID, int informationType) {
		header = new Header(uidLen);
		header.setClientType(ClientType.ANDROID.getType());
		header.setStartToken((byte) 0xFF);
		header.setUserID(userID);
		// The header destination is the group ID, so Header.serialize throws when the group ID is
		// longer than maxLengthOfUserID characters.
		header.setDestUserID(groupID);
		header.setMessageID(messageID);
		header.setMessageType(MessageType.REQ_OR_NOTIFY_BROADCAST.getType());

		this.action = action;
		this.content = content;
		this.groupID = groupID;
		this.informationType = informationType;
	}

	@Override
	public ByteBuf serialize() throws Exception {
		ByteBuf body = BufferUtils.newBuffer();
		byte[] groupIDBytes = this.groupID.getBytes("utf-8");
		// Bytes after the leading int: the action int, the content length field and content, the
		// group ID length field and bytes, and the information type. Example: 5 content bytes and
		// group ID "g1" give 4+5+2+12 = 23, and the header body length is 27. Content must be
		// non-null here.
		int bodyLen = 4 + content.length + groupIDBytes.length + 4 + 4 + 4;
		body.writeInt(bodyLen);
		body.writeInt(action.getValue());
		SerializeUtils.writeDataWithIntLen(body, content);
		SerializeUtils.writeDataWithIntLen(body, groupIDBytes);
		body.writeInt(informationType);

		// +4 covers the leading bodyLen int.
		header.setMessageBodyLen(bodyLen + 4);
		ByteBuf result = header.serialize();
		result.writeBytes(body);
		return result;
	}

	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		bodyLen = buffer.readInt();
		// The code is mapped back through getActionTypeByCode, the counterpart of the getValue
		// written by serialize.
		action = ActionTypeOnChannelIsBusy.getActionTypeByCode(buffer.readInt());

		int contentLen = buffer.readInt();
		this.content = new byte[contentLen];
		buffer.readBytes(this.content);
		groupID = SerializeUtils.readStrIntLen(buffer);
		informationType = buffer.readInt();
	}

	/**
	 * 针对入站/出站消息
	 * 表示该包的消息体长度
	 */
	private int bodyLen;

	/**
	 * 当接收方繁忙时所应采取的方式
	 * 针对出站/入站消息
	 */
	private ActionTypeOnChannelIsBusy action;

	/**
	 * 消息的内容
	 * 针对出站/入站消息
	 */
	private byte[] content;

	/**
	 * 消息要发送到的组ID
	 */
	private String groupID;

	/**
	 * 消息类型
	 */
	private int informationType;

	public int getBodyLen() {
		return bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public ActionTypeOnChannelIsBusy getAction() {
		return action;
	}

	public void setAction(ActionTypeOnChannelIsBusy action) {
		this.action = action;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public int getInformationType() {
		return informationType;
	}

	public void setInformationType(int informationType) {
		this.informationType = informationType;
	}

	@Override
	public Header getHeader() {
		return header;
	}

	@Override
	public void setHeader(Header header) {
		this.header = header;
	}
}
