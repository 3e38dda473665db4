/*
 * Builds and parses a message that carries a cause text, a one-byte error value and a project ID,
 * sent after a Header. serialize computes the body length, encodes the body, stores the length in
 * the header, then appends the body to the header's buffer. deserialize reads only the body
 * fields, in the same order, and leaves the header untouched. The same class serves as both
 * request and response record.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.utils.BufferUtils;
import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

public class CancleFileTransferMessage implements ReqRecord, RespRecord {

	private Header header;
	private int bodyLen;
	private byte innerError;
	private String projectID;
	private String cause;

	public CancleFileTransferMessage() {
	}

	public CancleFileTransferMessage(byte maxLengthOfUserID, int messageId, String sendUser, MessageType type,
			String cause, byte referValue, String projectID) {
		// Without an explicit destination, the message is addressed to "_0".
		this(maxLengthOfUserID, messageId, sendUser, "_0", type, cause, referValue, projectID);

	}

	public CancleFileTransferMessage(byte maxLengthOfUserID, int messageId, String sendUser, String destUser,
			MessageType type, String cause, byte referValue, String projectID) {
		this.header = new Header(maxLengthOfUserID);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken((byte) -1);
		this.header.setUserID(sendUser);
		this.header.setDestUserID(destUser);
		this.header.setMessageID(messageId);
		this.header.setMessageType(type.getType());
		this.cause = cause;
		this.innerError = referValue;
		this.projectID = projectID;
	}

	/**
	 * 反序列化
	 * 
	 * @param buffer
	 * @throws IOException
	 */
	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		this.bodyLen = buffer.readInt();
		this.cause = SerializeUtils.readStrIntLen(buffer);
		this.innerError = buffer.readByte();
		this.projectID = SerializeUtils.readStrIntLen(buffer);
	}

	public String getCause() {
		return this.cause;
	}

	@Override
	public Header getHeader() {
		return this.header;
	}

	public byte getInnerError() {
		return this.innerError;
	}

	public String getProjectID() {
		return projectID;
	}

	/**
	 * 序列化
	 * 
	 * @return
	 * @throws IOException
	 * @throws Exception
	 */
	@Override
	public ByteBuf serialize() throws IOException, Exception {
		ByteBuf buffer = BufferUtils.newBuffer();
		// Both cause and projectID must be set, since a null here throws NullPointerException.
		byte[] data = this.cause.getBytes("utf-8");
		byte[] data1=this.projectID.getBytes("utf-8");
		// Each 4 counts an int length prefix before a string. With cause "ok" and projectID "p1",
		// the body length is 4+2+1+4+2 = 13.
		this.bodyLen = 4 + data.length + 1
				+ 4 + data1.length;
		buffer.writeInt(this.bodyLen);
		SerializeUtils.writeDataWithIntLen(buffer, data);
		buffer.writeByte(this.innerError);
		SerializeUtils.writeDataWithIntLen(buffer, data1);

		// The header's body length also counts the 4-byte bodyLen field itself, so the example
		// gives 17.
		this.header.setMessageBodyLen(this.bodyLen + 4);
		ByteBuf wholeBufer = this.header.serialize();
		wholeBufer.writeBytes(buffer);
		return wholeBufer;

	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	@Override
	public void setHeader(Header header) {
		this.header = header;
	}

	public void setInnerError(byte value) {
		this.innerError = value;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

}
