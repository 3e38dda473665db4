/*
 * Carries one chunk of file data with its index, a package type and a project ID, typed
 * FILE_PACKAGE. The constructors fill the header and fields. serialize writes the body and then
 * prepends the header with the body length. deserialize reads the same fields back in the same
 * order, once the header has been parsed and attached with setHeader.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.utils.BufferUtils;
import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

public class FilePackage implements ReqRecord, RespRecord {

	private Header header;
	private byte[] data;
	private String projectID;
	private byte index;
	private int packageType;
	
	/**
	 * Leaves header, data and projectID null, so deserialize or the setters must run before
	 * serialize.
	 */
	public FilePackage(){
		this.packageType = 0;
	}

	public FilePackage(byte maxLengthOfUserID, int messageId, String sendUser, byte[] data, byte index, String projectid) {
		// Sends to destination "_0" with package type 0.
		this(maxLengthOfUserID, messageId, sendUser, "_0", data, index,0, projectid);
	}
	
	public FilePackage(byte maxLengthOfUserID, int messageId, String sendUser, String destUser, byte[] data, byte index, String projectid) {
		this(maxLengthOfUserID, messageId, sendUser, destUser, data, index,0, projectid);
	}

	public FilePackage(byte maxLengthOfUserID, int messageId, String sendUser, String destUser, byte[] data, byte index,
			int packageType, String projectid) {
		this.header = new Header(maxLengthOfUserID);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken((byte) -1);
		this.header.setUserID(sendUser);
		this.header.setDestUserID(destUser);
		this.header.setMessageID(messageId);
		this.header.setMessageType(MessageType.FILE_PACKAGE.getType());
		this.data = data;
		this.index = index;
		this.packageType = packageType;
		this.projectID = projectid;
	}

	/**
	 * 反序列化
	 * 
	 * @param buffer
	 * @throws IOException
	 */
	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		// body length, not kept
		buffer.readInt();
		// Fields come back in the order serialize writes them: int-prefixed data, one index byte,
		// an int package type, then an int-prefixed UTF-8 project ID.
		int dataLength = buffer.readInt();
		this.data = new byte[dataLength];
		buffer.readBytes(this.data);
		this.index = buffer.readByte();
		this.packageType = buffer.readInt();
		this.projectID = SerializeUtils.readStrIntLen(buffer);

	}

	public byte[] getData() {
		return this.data;
	}

	@Override
	public Header getHeader() {
		return this.header;
	}

	public byte getIndex() {
		return index;
	}

	public int getPackageType() {
		return this.packageType;
	}

	public String getProjectID() {
		return this.projectID;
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

		// Counts every byte after the leading int: the data length field and data, the index byte,
		// the package type, and the project ID length field and bytes. Example: 100 data bytes and
		// a 2-byte project ID give 4+100+1+4+4+2 = 115.
		int dataLength = 4 + this.data.length + 1
				+ 4 + 4 + this.projectID.getBytes("utf-8").length;
		buffer.writeInt(dataLength);
		SerializeUtils.writeDataWithIntLen(buffer, this.data);
		buffer.writeByte(this.index);
		buffer.writeInt(this.packageType);
		SerializeUtils.writeDataWithIntLen(buffer, this.projectID.getBytes("utf-8"));

		// +4 covers the leading length int itself, so the example above gives a header body length
		// of 119.
		this.header.setMessageBodyLen(dataLength + 4);
		ByteBuf wholeBufer = this.header.serialize();
		wholeBufer.writeBytes(buffer);
		return wholeBufer;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	@Override
	public void setHeader(Header header) {
		this.header = header;
	}

	public void setIndex(byte index) {
		this.index = index;
	}

	public void setPackageType(int type) {
		this.packageType = type;
	}

	public void setProjectID(String projectid) {
		this.projectID = projectid;
	}

}
