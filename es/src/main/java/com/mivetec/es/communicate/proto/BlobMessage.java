/*
 * One fragment of a blob on the wire. The constructor fills a Header with the sender, target,
 * message ID and the BLOB message type. serialize writes the body after that header. deserialize
 * reads only the body, so the header must be read and set by the caller. Body order: bodyLen,
 * blobID, fragment length, fragment, fragmentIndex, informationType, isLast.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

public class BlobMessage implements ReqRecord, RespRecord {

	private Header header;
	private int bodyLen;
	private int blobID;
	private byte[] fragment;
	private int fragmentIndex;
	private int informationType;

	// 是否是最后一个Fragment，1表示是；0表示不是。
	private byte isLast;

	public BlobMessage(byte maxLengthOfUserID, int messageId, String sendUser, String destUser, int infoType, int blobID,
			byte[] fragment, int fragmentIndex, boolean isLast) {
		this.header = new Header(maxLengthOfUserID);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken((byte) -1);
		this.header.setUserID(sendUser);
		this.header.setDestUserID(destUser);
		this.header.setMessageID(messageId);
		this.header.setMessageType(MessageType.BLOB.getType());

		this.blobID = blobID;
		this.fragment = fragment;
		this.fragmentIndex = fragmentIndex;
		this.informationType = infoType;
		// isLast is carried as one byte: 1 for the last fragment, 0 for any other.
		if (isLast) {
			this.isLast = 1;
		} else {
			this.isLast = 0;
		}
	}

	public BlobMessage() {
	}

	@Override
	public ByteBuf serialize() throws Exception {
		ByteBuf buffer = BufferUtils.newBuffer();
		// Counts the bytes after bodyLen: blobID and fragment length (8), the fragment,
		// fragmentIndex (4), informationType (4) and isLast (1). A 1024-byte fragment gives 1041.
		int bodyLen = 8 + this.fragment.length + 4
				+ 4 + 1;
		buffer.writeInt(bodyLen);
		buffer.writeInt(this.blobID);
		buffer.writeInt(this.fragment.length);
		buffer.writeBytes(this.fragment);
		buffer.writeInt(this.fragmentIndex);
		buffer.writeInt(this.informationType);
		buffer.writeByte(this.isLast);

		// Adds the 4 bytes of bodyLen itself, so a 1024-byte fragment gives a header body length
		// of 1045.
		this.header.setMessageBodyLen(bodyLen + 4);
		// The header must be serialized after its body length is set, because the header carries
		// that length.
		ByteBuf wholeBufer = this.header.serialize();
		wholeBufer.writeBytes(buffer);
		return wholeBufer;
	}

	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		this.bodyLen = buffer.readInt();
		this.blobID = buffer.readInt();
		int fragmentLen = buffer.readInt();
		// Sized by the length read just before, which must match the fragment written by
		// serialize.
		this.fragment = new byte[fragmentLen];
		buffer.readBytes(this.fragment);
		this.fragmentIndex = buffer.readInt();
		this.informationType = buffer.readInt();
		this.isLast = buffer.readByte();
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

	public int getBlobID() {
		return this.blobID;
	}

	public void setBlobID(int blobID) {
		this.blobID = blobID;
	}

	public byte[] getFragment() {
		return this.fragment;
	}

	public void setFragment(byte[] fragment) {
		this.fragment = fragment;
	}

	public int getFragmentIndex() {
		return this.fragmentIndex;
	}

	public void setFragmentIndex(int fragmentIndex) {
		this.fragmentIndex = fragmentIndex;
	}

	public int getInformationType() {
		return this.informationType;
	}

	public void setInformationType(int informationType) {
		this.informationType = informationType;
	}

	public byte getIsLast() {
		return this.isLast;
	}

	public void setIsLast(byte isLast) {
		this.isLast = isLast;
	}
}
