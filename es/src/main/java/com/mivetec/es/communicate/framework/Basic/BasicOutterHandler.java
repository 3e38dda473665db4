/*
 * Handles the basic session messages of an engine and offers the basic client calls. register
 * subscribes it on the dispatch thread to three message types, and onMessage handles them. A
 * server ping gets an acknowledgement, and a forced-out or kicked-out notice goes to the listener
 * before the engine is closed. Each client call builds its request with the configured maximum
 * user id length, a new message id and the current user id. Query calls block for the reply and
 * turn a missing reply into null, false or -1.
 */
package com.mivetec.es.communicate.framework.Basic;

import com.mivetec.es.communicate.common.Consts;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.framework.BasicEventListener;
import com.mivetec.es.communicate.framework.IBasicOutter;
import com.mivetec.es.communicate.framework.model.AgileIPE;
import com.mivetec.es.communicate.proto.Header;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.proto.ReqHeartBeat;
import com.mivetec.es.communicate.proto.ReqIfUserOnline;
import com.mivetec.es.communicate.proto.ReqKickOut;
import com.mivetec.es.communicate.proto.ReqMyIP;
import com.mivetec.es.communicate.proto.ReqOnlineUsers;
import com.mivetec.es.communicate.proto.ReqPing;
import com.mivetec.es.communicate.proto.ReqPingAck;
import com.mivetec.es.communicate.proto.RespIfUserOnline;
import com.mivetec.es.communicate.proto.RespMyIP;
import com.mivetec.es.communicate.proto.RespOnlineUsers;
import com.mivetec.es.communicate.proto.RespPing;
import com.mivetec.es.communicate.proto.ResponseTimeoutException;
import com.mivetec.es.communicate.utils.CommonUtils;

import io.netty.buffer.ByteBuf;

import java.util.List;

final class BasicOutterHandler extends ProtocolHandler implements IBasicOutter {
	/**
	 * There is only one listener: addBasicEventListener replaces any earlier one. With none set,
	 * the two out notices still close the engine.
	 */
	private BasicEventListener eventListener;

	public final void addBasicEventListener(BasicEventListener basicEventListener) {
		this.eventListener = basicEventListener;
	}

	public  BasicOutterHandler(RapidPassiveEngineImpl engine)
	{
		super(engine);
	}
	@Override
	public final void onMessage(Header packetHeader, ByteBuf byteBuf) {
		super.onMessage(packetHeader, byteBuf);
		MessageType type = MessageType.getMessageTypeByCode(packetHeader
				.getMessageType());
		// A type that matches none of the cases does nothing further here.
		switch (type) {
		case REQ_PING: {
			String srcUserId = packetHeader.getUserID();
			String dstUserId = packetHeader.getDestUserID();
			int messageId = packetHeader.getMessageID();
			// The request's destination and source are passed in reverse order and its message id
			// is reused, so the acknowledgement answers that exact ping.
			ReqPingAck ping = new ReqPingAck(getMaxUserIdLength(), messageId, dstUserId,
					srcUserId);
			// A null response template means the reply is queued and not waited for.
			sendPacket(new Packet(ping, null));
			break;
		}
		case BE_FORCED_OUT_NOTIFY: {
			if (this.eventListener != null) {
				// The listener is told before Close() runs, so it runs while the engine is still
				// open.
				this.eventListener.beingPushedOut();
			}
			this.engine.Close();
			break;
		}
		case BE_KICKED_OUT_NOTIFY: {
			if (this.eventListener != null) {
				this.eventListener.beingKickedOut();
			}
			this.engine.Close();
			break;
		}
		}
	}

	@Override
	public final void register(PacketDispatchThread msgBus) {
		super.register(msgBus);
		msgBus.addOutterHandler(MessageType.BE_FORCED_OUT_NOTIFY.getType(),
				this);
		msgBus.addOutterHandler(MessageType.BE_KICKED_OUT_NOTIFY.getType(),
				this);
		msgBus.addOutterHandler(MessageType.REQ_PING.getType(), this);
	}

	@Override
	public final AgileIPE getMyIPE() {
		ReqMyIP packet = new ReqMyIP(getMaxUserIdLength(), CommonUtils.generateMessageId(),
				getCurrentUserId());
		Packet waitResponsePacket = new Packet(packet, new RespMyIP());
		// This blocks for the reply. A timeout comes back as null, and so the method returns no
		// address.
		RespMyIP resp = (RespMyIP) sendPacketAndWaitOrNull(waitResponsePacket);
		if (resp != null) {
			AgileIPE ipe = new AgileIPE();
			ipe.setIp(resp.getIp());
			ipe.setPort(resp.getPort());
			return ipe;
		}
		return null;
	}

	@Override
	public final List<String> getAllOnlineUsers() {
		ReqOnlineUsers packet = new ReqOnlineUsers(getMaxUserIdLength(), CommonUtils.generateMessageId(),
				getCurrentUserId());
		Packet waitResponsePacket = new Packet(packet, new RespOnlineUsers());
		RespOnlineUsers resp = (RespOnlineUsers) sendPacketAndWaitOrNull(waitResponsePacket);
		if (resp == null) {
			// Null means no reply came in time, which is kept apart from an empty user list.
			return null;
		}
		return resp.getUserList();
	}

	@Override
	public final boolean isUserOnline(String userID) {
		ReqIfUserOnline packet = new ReqIfUserOnline(getMaxUserIdLength(), CommonUtils.generateMessageId(),
				getCurrentUserId(), userID);
		Packet waitResponsePacket = new Packet(packet, new RespIfUserOnline());
		RespIfUserOnline resp = (RespIfUserOnline) sendPacketAndWaitOrNull(waitResponsePacket);
		// The user counts as online only when the reply's flag is exactly 1. A timeout or any
		// other value reads as offline.
		if (resp != null && resp.getOnline() == 1) {
			return true;
		}
		return false;
	}

	@Override
	public final void sendHeartBeatMessage() {
		ReqHeartBeat request = new ReqHeartBeat(getMaxUserIdLength(),
				CommonUtils.generateMessageId(), getCurrentUserId());
		// The heartbeat is not waited for, and the channel may discard it instead of queueing it.
		sendPacketAsync(new Packet(request, null), false);
	}

	@Override
	public final int ping() {
		// This is wall-clock time, so the result covers building the request as well as the full
		// wait for the reply.
		long begin = System.currentTimeMillis();
		ReqPing ping = new ReqPing(getMaxUserIdLength(), CommonUtils.generateMessageId(),
				getCurrentUserId());
		Packet packet = new Packet(ping, new RespPing());
		try {
			sendPacketAndWait(packet);
		} catch (ResponseTimeoutException e) {
			return -1;
		}
		long end = System.currentTimeMillis();
		// For example, begin 1000 and end 1180 give 180, which is returned if it is below
		// Consts.OVERTIME. A reply that takes OVERTIME or longer still yields -1, the same as a
		// timeout.
		int pingMillis = (int) (end - begin);
		if (pingMillis < Consts.OVERTIME) {
			return pingMillis;
		}
		return -1;
	}

	@Override
	public final int ping(String destUserID) {
		long begin = System.currentTimeMillis();
		// The measurement and the -1 rules are the same as in ping(); the only difference is that
		// the request also names a destination user.
		ReqPing ping = new ReqPing(getMaxUserIdLength(), CommonUtils.generateMessageId(),
				getCurrentUserId(), destUserID);
		Packet packet = new Packet(ping, new RespPing());
		try {
			sendPacketAndWait(packet);
		} catch (ResponseTimeoutException e) {
			return -1;
		}
		long end = System.currentTimeMillis();
		int pingMillis = (int) (end - begin);
		if (pingMillis < Consts.OVERTIME) {
			return pingMillis;
		}
		return -1;
	}

	@Override
	public final void kickOut(String userID) {
		// The request is only queued, and the caller gets no confirmation that the user was kicked
		// out.
		ReqKickOut kickOut = new ReqKickOut(getMaxUserIdLength(),
				CommonUtils.generateMessageId(), getCurrentUserId(), userID);
		Packet packet = new Packet(kickOut, null);
		sendPacket(packet);
	}
}
