/*
 * Base for handlers that build requests from the engine's configuration and pass them to the
 * engine's channel. A request can be queued, queued and waited for, or queued where the channel
 * may discard it. Subclasses override register to subscribe to message types and onMessage to
 * handle them.
 */
package com.mivetec.es.communicate.framework.Basic;

import com.mivetec.es.communicate.proto.Header;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.proto.RespRecord;
import com.mivetec.es.communicate.proto.ResponseTimeoutException;

import io.netty.buffer.ByteBuf;

abstract class ProtocolHandler {
	protected RapidPassiveEngineImpl engine;
	public ProtocolHandler(RapidPassiveEngineImpl engine) {
		this.engine = engine;
	}
	public void onMessage(Header packetHeader, ByteBuf byteBuf) {
	}

	public void register(PacketDispatchThread msgBus) {
	}

	protected final void sendPacket(Packet packet) {
		engine.getChannel().enqueuePacket(packet);
	}
	/**
	 * This blocks the caller. A missing reply comes out as ResponseTimeoutException, which ping()
	 * catches itself.
	 */
	protected final RespRecord sendPacketAndWait(Packet packet) {
		return engine.getChannel().sendAndWaitResponse(packet);
	}
	/** As sendPacketAndWait, but null when no response comes in time, as the getters' callers read it. */
	protected final RespRecord sendPacketAndWaitOrNull(Packet packet) {
		try {
			return sendPacketAndWait(packet);
		} catch (ResponseTimeoutException e) {
			return null;
		}
	}
	protected final void sendPacketAsync(Packet packet, boolean callEvent) {
		engine.getChannel().enqueuePacketOrDiscard(packet, false);
	}
	protected final byte getMaxUserIdLength() {
		return this.engine.getConfiguration().getMaxLengthOfUserId();
	}
	protected final String getCurrentUserId() {
		return this.engine.getConfiguration().getCurrentUserId();
	}
}
