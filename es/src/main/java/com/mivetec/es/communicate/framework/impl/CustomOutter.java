/*
 * Sends application-defined byte payloads through the engine's connection, either as single
 * CustomMessage requests or split into numbered BlobMessage chunks. Each call takes a new message
 * id from the engine, builds the message with the current user id as sender, wraps it in a Packet
 * and calls submitRequest. Query methods supply an empty CustomMessage as the response template
 * and read the returned message; plain sends supply none and discard the result. Several send
 * variants differ only in the three trailing booleans passed to CustomMessage and in the submit
 * flag.
 */
package com.mivetec.es.communicate.framework.impl;

import com.mivetec.es.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.es.communicate.framework.CallbackHandler;
import com.mivetec.es.communicate.framework.ICustomizeOutter;
import com.mivetec.es.communicate.proto.BlobMessage;
import com.mivetec.es.communicate.proto.CustomMessage;
import com.mivetec.es.communicate.proto.Packet;

/**
 * 客户自定义信息接口的实现。
 */
final class CustomOutter implements ICustomizeOutter {
	private RapidPassiveEngine engine;
	private String userID;

	public CustomOutter(RapidPassiveEngine engine) {
		this.engine = engine;
		// The sender id is read once from the engine at construction.
		this.userID = engine.getCurrentUserID();
	}

	@Override
	public final void send(int orientation, byte[] content) {
		int messageID = RapidPassiveEngine.getMessageID();
		// Built with all three trailing flags false, using the constructor that takes no
		// recipient.
		CustomMessage req = new CustomMessage(messageID, this.userID,
				orientation, content, false, false, false);
		Packet reqPacket = new Packet(req, null);
		this.engine.getCnxn().submitRequest(reqPacket, true);
	}

	@Override
	public final void send(String toUserID, int orientation, byte[] content) {
		int messageID = RapidPassiveEngine.getMessageID();
		CustomMessage req = new CustomMessage(messageID, this.userID, toUserID,
				orientation, content, false, false, false);
		Packet reqPacket = new Packet(req, null);
		this.engine.getCnxn().submitRequest(reqPacket, true);
	}

	@Override
	public final byte[] query(int orientation, byte[] content) {
		int messageID = RapidPassiveEngine.getMessageID();
		// The query form sets only the first of the three flags and expects a CustomMessage back;
		// the content of that reply is returned.
		CustomMessage req = new CustomMessage(messageID, this.userID,
				orientation, content, true, false, false);
		Packet reqPacket = new Packet(req, new CustomMessage());
		CustomMessage reciveMsg = (CustomMessage) this.engine.getCnxn()
				.submitRequest(reqPacket, true);
		return reciveMsg.getContent();
	}

	@Override
	public final void send(String toUserID, int orientation, byte[] content,
			boolean receiveEventOrNot,
			ActionTypeOnChannelIsBusy actionTypeOnChannelIsBusy) {
		int messageID = RapidPassiveEngine.getMessageID();
		CustomMessage req = new CustomMessage(messageID, this.userID, toUserID,
				orientation, content, true, false, receiveEventOrNot);
		Packet reqPacket = new Packet(req, null);
		// submitRequest's second argument is true only when the busy action is CONTINUE; any other
		// value passes false. The message sets the first flag and forwards receiveEventOrNot as
		// the third.
		if (actionTypeOnChannelIsBusy
				.equals(ActionTypeOnChannelIsBusy.CONTINUE))
			this.engine.getCnxn().submitRequest(reqPacket, true);
		else
			this.engine.getCnxn().submitRequest(reqPacket, false);
	}

	@Override
	public final void sendCertainly(String toUserID, int orientation,
			byte[] content) {
		int messageID = RapidPassiveEngine.getMessageID();
		// Sets only the middle flag, supplies a CustomMessage template, and submits with false.
		CustomMessage req = new CustomMessage(messageID, this.userID, toUserID,
				orientation, content, false, true, false);
		Packet reqPacket = new Packet(req, new CustomMessage());
		this.engine.getCnxn().submitRequest(reqPacket, false);
	}

	@Override
	public final void sendBlob(String toUserID, int orientation, byte[] content,
			int singlePackSize) {
		// Null or empty content sends nothing and takes no blob id.
		if (content == null || content.length == 0)
			return;

		// A null recipient is replaced by "_0" before chunking.
		if (toUserID == null)
			toUserID = "_0";
		// This is ceiling division, so singlePackSize must be positive; zero throws
		// ArithmeticException. For example, 10 bytes at size 4 gives 10/4 = 2, plus one for the
		// remainder of 2, so 3 chunks.
		int packNum = content.length / singlePackSize;
		if (content.length % singlePackSize > 0)
			++packNum;
		// One blob id is taken per call and shared by every chunk of that call. Each chunk still
		// gets its own message id.
		int blobID = RapidPassiveEngine.getBlobID();
		for (int i = 0; i < packNum; i++) {
			int copyFrom = i * singlePackSize;
			int copyTo;
			// The last chunk stops at the array end. With 10 bytes and size 4, chunk 2 copies
			// [8,10), two bytes, while the earlier chunks copy [0,4) and [4,8).
			if ((i + 1) * singlePackSize > content.length)
				copyTo = content.length;
			else
				copyTo = (i + 1) * singlePackSize;
			byte[] tempByte = new byte[copyTo - copyFrom];
			System.arraycopy(content, copyFrom, tempByte, 0, (copyTo - copyFrom));
			int messageID = RapidPassiveEngine.getMessageID();
			boolean lastMessage = false;
			// Only the final index is flagged as last, and every chunk carries its index i in
			// sending order.
			if (i == packNum - 1)
				lastMessage = true;
			BlobMessage req = new BlobMessage(messageID, this.userID, toUserID,
					orientation, blobID, tempByte, i, lastMessage, false);
			Packet reqPacket = new Packet(req, null);
			this.engine.getCnxn().submitRequest(reqPacket, true);
		}
	}

	/**
	 * 以可靠方式分片传送大尺寸的二进制数据。
	 */
	public final void sendBlobCertainly(String toUserID, int orientation,
			byte[] content, int singlePackSize) {
		// Uses the same chunking as sendBlob; the only difference is the final BlobMessage
		// argument, which is true here.
		if (content == null || content.length == 0)
			return;

		if (toUserID == null)
			toUserID = "_0";
		int packNum = content.length / singlePackSize;
		if (content.length % singlePackSize > 0)
			++packNum;
		int blobID = RapidPassiveEngine.getBlobID();
		for (int i = 0; i < packNum; i++) {
			int copyFrom = i * singlePackSize;
			int copyTo;
			if ((i + 1) * singlePackSize > content.length)
				copyTo = content.length;
			else
				copyTo = (i + 1) * singlePackSize;
			byte[] tempByte = new byte[copyTo - copyFrom];
			System.arraycopy(content, copyFrom, tempByte, 0, (copyTo - copyFrom));
			int messageID = RapidPassiveEngine.getMessageID();
			boolean lastMessage = false;
			if (i == packNum - 1)
				lastMessage = true;
			BlobMessage req = new BlobMessage(messageID, this.userID, toUserID,
					orientation, blobID, tempByte, i, lastMessage, true);
			Packet reqPacket = new Packet(req, null);
			this.engine.getCnxn().submitRequest(reqPacket, true);
		}
	}

	@Override
	public final byte[] query(String toUserID, int orientation,
			byte[] content) {
		int messageID = RapidPassiveEngine.getMessageID();
		// Same as the query without a recipient, but addressed to toUserID.
		CustomMessage req = new CustomMessage(messageID, this.userID, toUserID,
				orientation, content, true, false, false);
		Packet reqPacket = new Packet(req, new CustomMessage());
		CustomMessage reciveMsg = (CustomMessage) this.engine.getCnxn()
				.submitRequest(reqPacket, true);
		return reciveMsg.getContent();
	}

	@Override
	public final void query(String toUserID, int orientation, byte[] content,
			CallbackHandler handler, Object tag) {
		int messageID = RapidPassiveEngine.getMessageID();
		CustomMessage req = new CustomMessage(messageID, this.userID, toUserID,
				orientation, content, true, false, false);
		Packet reqPacket = new Packet(req, new CustomMessage());
		CustomMessage reciveMsg = (CustomMessage) this.engine.getCnxn()
				.submitRequest(reqPacket, true);
		// The handler runs on the calling thread after submitRequest returns. It receives the
		// whole response message, not just its content.
		handler.execute(reciveMsg);
	}

}
