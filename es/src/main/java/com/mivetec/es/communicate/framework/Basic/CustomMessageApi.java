/*
 * Sends application-defined messages for the engine: one-way sends, blocking queries that return
 * the reply content, an acknowledged send that blocks until the reply arrives, and blob sends that
 * split a byte array into indexed chunks. Each message gets a new message ID and carries the
 * current user ID. "_0" is the target wherever no user is named, and a null blob target is
 * replaced by it. Queries and sendCertainly pass an empty CustomMessage as the reply object and
 * block in sendPacketAndWait.
 */
package com.mivetec.es.communicate.framework.Basic;

import com.mivetec.es.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.framework.ICustomizeOutter;
import com.mivetec.es.communicate.proto.BlobMessage;
import com.mivetec.es.communicate.proto.CustomMessage;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.utils.CommonUtils;

final class CustomMessageApi extends ProtocolHandler implements ICustomizeOutter {

	public CustomMessageApi(RapidPassiveEngineImpl rapidPassiveEngine) {
		super(rapidPassiveEngine);
	}

	@Override
	public final void send(int informationType, byte[] info) {
		CustomMessage customMessage = new CustomMessage(
				super.getMaxUserIdLength(), CommonUtils.generateMessageId(),
				super.getCurrentUserId(), "_0", informationType, info);
		Packet packet = new Packet(customMessage, null);
		super.sendPacket(packet);

	}

	@Override
	public final void send(String targetUserID, int informationType, byte[] info) {
		CustomMessage customMessage = new CustomMessage(
				super.getMaxUserIdLength(), CommonUtils.generateMessageId(),
				super.getCurrentUserId(), targetUserID, informationType, info);
		Packet packet = new Packet(customMessage, null);
		super.sendPacket(packet);
	}

	@Override
	public final byte[] query(int informationType, byte[] questions) {
		CustomMessage customMessage = new CustomMessage(
				super.getMaxUserIdLength(), CommonUtils.generateMessageId(),
				super.getCurrentUserId(), "_0", informationType, questions,
				MessageType.QUERY_SYNC);
		Packet packet = new Packet(customMessage, new CustomMessage());
		// The reply is cast to CustomMessage, and only its content bytes are returned.
		CustomMessage resp = (CustomMessage) super.sendPacketAndWait(packet);
		return resp.getContent();
	}

	@Override
	public final void send(String targetUserID, int informationType,
			byte[] info, boolean needRespMessage,
			ActionTypeOnChannelIsBusy actionTypeOnChannelIsBusy) {
		CustomMessage customMessage = new CustomMessage(
				super.getMaxUserIdLength(), CommonUtils.generateMessageId(),
				super.getCurrentUserId(), targetUserID, informationType, info);
		Packet packet = new Packet(customMessage, new CustomMessage());
		// Same busy-channel choice as in ContactsApi.broadcast: CONTINUE uses sendPacket, any
		// other policy uses sendPacketAsync with false, and a null policy throws here.
		if (actionTypeOnChannelIsBusy.equals(ActionTypeOnChannelIsBusy.CONTINUE))
			super.sendPacket(packet);
		else
			super.sendPacketAsync(packet, false);
	}

	@Override
	public final void sendCertainly(String targetUserID, int informationType,
			byte[] info) {
		CustomMessage customMessage = new CustomMessage(
				super.getMaxUserIdLength(), CommonUtils.generateMessageId(),
				super.getCurrentUserId(), targetUserID, informationType, info,
				MessageType.ACK_REQ);
		Packet packet = new Packet(customMessage, new CustomMessage());
		// Blocks until the reply to the ACK_REQ message arrives; the reply itself is discarded.
		super.sendPacketAndWait(packet);
	}

	@Override
	public final void sendBlob(String targetUserID, int informationType,
			byte[] blobInfo, int spliteSize) {
		// A null or empty blob sends nothing. A spliteSize of zero throws ArithmeticException at
		// the division below.
		if (blobInfo == null || blobInfo.length == 0)
			return;
		if (targetUserID == null)
			targetUserID = "_0";
		// Ceiling division: a 10-byte blob with spliteSize 4 gives 10 / 4 = 2, and the remainder 2
		// adds one more, so 3 packets.
		int packetCount = blobInfo.length / spliteSize;
		if (blobInfo.length % spliteSize > 0)
			packetCount++;
		// Every chunk of this blob carries the same blob ID plus its own index i.
		int blobID = CommonUtils.generateBlobId();
		for (int i = 0; i < packetCount; i++) {
			int start = i * spliteSize;
			// The last chunk is cut at the array end: for 10 bytes in chunks of 4, chunk 2 has
			// start 8 and end min(12, 10) = 10, so it holds 2 bytes.
			int end = (i + 1) * spliteSize > blobInfo.length ? blobInfo.length
					: (i + 1) * spliteSize;
			byte[] blobInfoPartial = new byte[end - start];
			System.arraycopy(blobInfo, start, blobInfoPartial, 0,
					blobInfoPartial.length);
			// eof is true only on the final chunk.
			boolean eof = i == packetCount - 1;
			BlobMessage message = new BlobMessage(super.getMaxUserIdLength(),
					CommonUtils.generateMessageId(), super.getCurrentUserId(),
					targetUserID, informationType, blobID, blobInfoPartial, i,
					eof);
			Packet packet = new Packet(message, null);
			super.sendPacket(packet);
		}
	}

	/**
	 * Same chunking as sendBlob, except that each chunk's header message type is replaced with
	 * msgType.
	 */
	protected final void sendBlobWithType(String targetUserID,
			int informationType, byte[] blobInfo, int spliteSize, short msgType) {
		if (blobInfo == null || blobInfo.length == 0)
			return;
		if (targetUserID == null)
			targetUserID = "_0";
		int packetCount = blobInfo.length / spliteSize;
		if (blobInfo.length % spliteSize > 0)
			packetCount++;
		int blobID = CommonUtils.generateBlobId();
		for (int i = 0; i < packetCount; i++) {
			int start = i * spliteSize;
			int end = (i + 1) * spliteSize > blobInfo.length ? blobInfo.length
					: (i + 1) * spliteSize;
			byte[] blobInfoPartial = new byte[end - start];
			System.arraycopy(blobInfo, start, blobInfoPartial, 0,
					blobInfoPartial.length);
			boolean eof = i == packetCount - 1;
			BlobMessage message = new BlobMessage(super.getMaxUserIdLength(),
					CommonUtils.generateMessageId(), super.getCurrentUserId(),
					targetUserID, informationType, blobID, blobInfoPartial, i,
					eof);
			// The type is set after construction, so it overrides whatever type BlobMessage gave
			// the header.
			message.getHeader().setMessageType(msgType);
			Packet packet = new Packet(message, null);
			super.sendPacket(packet);
		}
	}

	@Override
	public final byte[] query(String targetUserID, int informationType,
			byte[] questions) {
		CustomMessage customMessage = new CustomMessage(
				super.getMaxUserIdLength(), CommonUtils.generateMessageId(),
				super.getCurrentUserId(), targetUserID, informationType,
				questions, MessageType.QUERY_SYNC);
		Packet packet = new Packet(customMessage, new CustomMessage());
		CustomMessage resp = (CustomMessage) super.sendPacketAndWait(packet);
		return resp.getContent();
	}

}
