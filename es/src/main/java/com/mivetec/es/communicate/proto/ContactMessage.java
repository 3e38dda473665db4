/*
 * Encodes and decodes a contact broadcast sent to a group, following a Header. The body holds an
 * action to take when the channel is busy, raw content bytes, the group ID and an information
 * type. The constructor addresses the header to the group ID, which also goes in the body.
 * serialize builds the body, writes its length into the header and appends it to the header
 * buffer, and deserialize reads the body fields back in the same order.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.utils.BufferUtils;
import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

public class ContactMessage implements ReqRecord, RespRecord {

	private Header header;
	private int bodyLen;

	private ActionTypeOnChannelIsBusy action;
	private byte[] content;
	private String groupID;
	private int informationType;

	public ContactMessage() {
	}

	public ContactMessage(byte maxLengthOfUserID, int messageId, String from, ActionTypeOnChannelIsBusy action,
			byte[] content, String targetGroupid, int informationType) {
		this.header = new Header(maxLengthOfUserID);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken((byte) -1);
		this.header.setUserID(from);
		this.header.setDestUserID(targetGroupid);
		this.header.setMessageID(messageId);
		this.header.setMessageType(MessageType.CONTACT_BROADCAST.getType());
		this.action = action;
		this.content = content;
		this.groupID = targetGroupid;
		this.informationType = informationType;
	}

	@Override
	public ByteBuf serialize() throws Exception {
		ByteBuf buffer = BufferUtils.newBuffer();
		byte[] groupIDBody = this.groupID.getBytes("utf-8");
		// Counts the action, the content length prefix, the content, the group ID, its length
		// prefix and the information type, so 10 content bytes and group "g1" give 4+4+10+2+4+4 =
		// 28. content and groupID must be non-null. This local shadows the field, so getBodyLen
		// does not reflect it.
		int bodyLen = 4 + 4 + this.content.length + groupIDBody.length + 4 + 4;

		buffer.writeInt(bodyLen);
		buffer.writeInt(this.action.getValue());
		SerializeUtils.writeDataWithIntLen(buffer, this.content);
		SerializeUtils.writeDataWithIntLen(buffer, groupIDBody);
		buffer.writeInt(this.informationType);

		// Adds the 4 bytes of the bodyLen field itself, giving 32 in the example.
		this.header.setMessageBodyLen(bodyLen + 4);
		ByteBuf wholeBufer = this.header.serialize();
		wholeBufer.writeBytes(buffer);
		return wholeBufer;
	}

	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		this.bodyLen = buffer.readInt();
		int actionNum = buffer.readInt();
		this.action = ActionTypeOnChannelIsBusy.getActionTypeByCode(actionNum);
		// Reads the int length prefix that writeDataWithIntLen put before the content. A negative
		// value makes the array allocation throw.
		int lengthOfContent = buffer.readInt();
		this.content = new byte[lengthOfContent];
		buffer.readBytes(this.content);
		this.groupID = SerializeUtils.readStrIntLen(buffer);
		this.informationType = buffer.readInt();
	}

	public int getBodyLen() {
		return this.bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public ActionTypeOnChannelIsBusy getAction() {
		return this.action;
	}

	public void setAction(ActionTypeOnChannelIsBusy action) {
		this.action = action;
	}

	public byte[] getContent() {
		return this.content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getGroupID() {
		return this.groupID;
	}

	public void setGroupID(String targetGroup) {
		this.groupID = targetGroup;
	}

	public int getInformationType() {
		return this.informationType;
	}

	public void setInformationType(int informationType) {
		this.informationType = informationType;
	}

	@Override
	public Header getHeader() {
		return this.header;
	}

	@Override
	public void setHeader(Header header) {
		this.header = header;
	}
}
