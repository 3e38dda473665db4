/*
 * Describes a file or folder about to be transferred, typed FILE_TRANSFER: path, project, total
 * size, comment, last-modified time and a folder flag. The sending constructors read the time and
 * the folder flag from the local file system when they run. serialize writes the body and prepends
 * the header with its length. deserialize reads the fields back in the same order once the header
 * is attached via setHeader.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.utils.BufferUtils;
import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.File;
import java.io.IOException;

public class FileTransferMessage implements ReqRecord, RespRecord {

	private Header header;
	/**
	 * Set by both deserialize and serialize; after serialize it holds the length just written.
	 */
	private int bodyLen;
	private String comment;
	/**
	 * 1 for a directory, 0 otherwise; it has no setter, so only the constructor or deserialize
	 * change it.
	 */
	private byte isFolder = 0;
	private long lastUpdateTime;
	private String originPath;
	private String projectID;
	private long totalSize;

	/**
	 * 反序列化
	 * 
	 * @param buffer
	 * @throws IOException
	 */
	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		// The order must match serialize exactly: comment, folder flag, time, path, project ID,
		// total size.
		this.bodyLen = buffer.readInt();
		this.comment = SerializeUtils.readStrIntLen(buffer);
		this.isFolder = buffer.readByte();
		this.lastUpdateTime = buffer.readLong();
		this.originPath = SerializeUtils.readStrIntLen(buffer);
		this.projectID = SerializeUtils.readStrIntLen(buffer);
		this.totalSize = buffer.readLong();
	}

	/**
	 * Leaves the header and all strings null; serialize needs header, comment, originPath and
	 * projectID set first.
	 */
	public FileTransferMessage() {
	}

	public FileTransferMessage(byte maxLengthOfUserID, int messageId, String sendUser, String originPath,
			String projectID, long totalSize, String comment) {
		this.header = new Header(maxLengthOfUserID);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken((byte) -1);
		this.header.setUserID(sendUser);
		this.header.setDestUserID("_0");
		this.header.setMessageID(messageId);
		this.header.setMessageType(MessageType.FILE_TRANSFER.getType());
		this.comment = comment;
		this.originPath = originPath;
		this.projectID = projectID;
		this.totalSize = totalSize;
		// File.lastModified returns 0 when the path does not exist, and isDirectory returns false,
		// so a missing path goes out as a file with time 0.
		File sourceFile = new File(this.originPath);
		this.lastUpdateTime = sourceFile.lastModified();
		this.isFolder = (byte) (sourceFile.isDirectory() ? 1 : 0);
	}

	public FileTransferMessage(byte maxLengthOfUserID, int messageId, String sendUser, String destUser,
			String originPath, String projectID, long totalSize, String comment) {
		this(maxLengthOfUserID, messageId, sendUser, originPath, projectID, totalSize, comment);
		// The delegated constructor sets "_0", so the destination is replaced here.
		this.header.setDestUserID(destUser);
	}

	public String getComment() {
		return this.comment;
	}

	@Override
	public Header getHeader() {
		return this.header;
	}

	public byte getIsFolder() {
		return this.isFolder;
	}

	public long getLastUpdateTime() {
		return this.lastUpdateTime;
	}

	public String getOriginPath() {
		return this.originPath;
	}

	public String getProjectID() {
		return this.projectID;
	}

	public long getTotalSize() {
		return this.totalSize;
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
		byte[] commentData = this.comment.getBytes("UTF-8");
		byte[] originPathData = this.originPath.getBytes("UTF-8");
		byte[] projectIDData = this.projectID.getBytes("UTF-8");

		// Counts the bytes after the leading int: three int length fields, the three strings'
		// UTF-8 bytes, the flag byte and two longs. Example: an empty comment, a 3-byte path and a
		// 2-byte project ID give 4+0+1+8+4+3+4+2+8 = 34.
		this.bodyLen = 4 + commentData.length + 1
				+ 8 + 4 + originPathData.length
				+ 4 + projectIDData.length + 8;
		buffer.writeInt(this.bodyLen);
		SerializeUtils.writeDataWithIntLen(buffer, commentData);
		buffer.writeByte(this.isFolder);
		buffer.writeLong(this.lastUpdateTime);
		SerializeUtils.writeDataWithIntLen(buffer, originPathData);
		SerializeUtils.writeDataWithIntLen(buffer, projectIDData);
		buffer.writeLong(this.totalSize);

		// +4 adds the leading bodyLen int, so the example above gives 38.
		this.header.setMessageBodyLen(this.bodyLen + 4);
		ByteBuf wholeBufer = this.header.serialize();
		wholeBufer.writeBytes(buffer);
		return wholeBufer;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public void setHeader(Header header) {
		this.header = header;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setOriginPath(String originPath) {
		this.originPath = originPath;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
}
