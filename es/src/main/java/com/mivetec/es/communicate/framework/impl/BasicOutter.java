/*
 * Client-side entry point for session-level requests and session-loss events over the engine's
 * connection. Each request method takes a fresh message id from the engine and wraps the request,
 * together with an empty response object of the expected type, in a Packet. It then hands the
 * Packet to the connection's submitRequest and casts what comes back. The pushed-out and
 * kicked-out events clear the engine's login flag, close the engine, and then notify the listeners
 * stored under event keys 1 and 2 in the shared listeners map.
 */
package com.mivetec.es.communicate.framework.impl;

import com.mivetec.es.communicate.framework.EventListener;
import com.mivetec.es.communicate.framework.IBasicOutter;
import com.mivetec.es.communicate.framework.model.AgileIPE;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.proto.ReqHeartBeat;
import com.mivetec.es.communicate.proto.ReqIfUserOnline;
import com.mivetec.es.communicate.proto.ReqKickOut;
import com.mivetec.es.communicate.proto.ReqLogon;
import com.mivetec.es.communicate.proto.ReqMyIP;
import com.mivetec.es.communicate.proto.ReqOnlineUsers;
import com.mivetec.es.communicate.proto.ReqPing;
import com.mivetec.es.communicate.proto.RespIfUserOnline;
import com.mivetec.es.communicate.proto.RespLogon;
import com.mivetec.es.communicate.proto.RespMyIP;
import com.mivetec.es.communicate.proto.RespOnlineUsers;
import com.mivetec.es.communicate.proto.RespPing;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class BasicOutter implements IBasicOutter {
	private RapidPassiveEngine engine;
	/**
	 * Maps an event key (1 for pushed out, 2 for kicked out) to its listeners. A key has no entry
	 * until its first listener is added, so lookups can return null.
	 */
	private Map<Integer, Set<EventListener>> listeners = new HashMap<Integer, Set<EventListener>>();
	private String userID;
	private String userType;

	public BasicOutter(RapidPassiveEngine engine) {
		this.engine = engine;
		// The user id is read once here and is sent with every request this object builds.
		this.userID = engine.getCurrentUserID();
		// Fixed user type sent in every logon request.
		this.userType="FreeUser";
	}
	@Override
	public final boolean isInitialized() {
		// Reports initialized whenever the connection is not stopped, so the result turns false
		// once the connection stops.
		if (!engine.getCnxn().isStoped()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void beingPushedOut() {
		// The login flag is cleared and the engine closed before any listener runs, so listeners
		// already see a closed session. Each listener receives a null argument.
		RapidPassiveEngine.setLogin(false);
		this.engine.Close();
		Set<EventListener> ls = listeners.get(1);
		if (ls == null)
			return;

		for (EventListener l : ls) {
			l.onEvent(null);
		}
	}

	@Override
	public final void beingKickedOut() {
		RapidPassiveEngine.setLogin(false);
		this.engine.Close();
		// Same sequence as being pushed out, but only the listeners under key 2 are notified.
		Set<EventListener> ls = listeners.get(2);
		if (ls == null)
			return;

		for (EventListener l : ls) {
			l.onEvent(null);
		}
	}

	@Override
	public final RespLogon logon(String token, String password) {
		int messageID = RapidPassiveEngine.getMessageID();
		ReqLogon reqLogon = new ReqLogon(messageID, this.userID, userType, token,
				password);
		Packet reqP = new Packet(reqLogon, new RespLogon());
		return (RespLogon) this.engine.getCnxn().submitRequest(reqP, true);
	}

	@Override
	public final AgileIPE getMyIPE() {
		int messageID = RapidPassiveEngine.getMessageID();
		ReqMyIP req = new ReqMyIP(messageID, this.userID);
		Packet Reqp = new Packet(req, new RespMyIP());
		RespMyIP resp = (RespMyIP) this.engine.getCnxn().submitRequest(Reqp,
				true);
		// A null response yields null instead of an AgileIPE; otherwise only the ip and port are
		// copied across.
		if (resp != null) {
			AgileIPE info = new AgileIPE();
			info.setIp(resp.getIp());
			info.setPort(resp.getPort());
			return info;
		} else
			return null;
	}

	@Override
	public final List<String> getAllOnlineUsers() {
		int messageID = RapidPassiveEngine.getMessageID();
		ReqOnlineUsers req = new ReqOnlineUsers(messageID, this.userID);
		Packet Reqp = new Packet(req, new RespOnlineUsers());
		RespOnlineUsers resp = (RespOnlineUsers) this.engine.getCnxn()
				.submitRequest(Reqp, true);
		// The response's user list is returned directly.
		return resp.getUserList();
	}

	@Override
	public final boolean isUserOnline(String uid) {
		int messageID = RapidPassiveEngine.getMessageID();
		ReqIfUserOnline req = new ReqIfUserOnline(messageID, this.userID,
				uid);
		Packet Reqp = new Packet(req, new RespIfUserOnline());
		RespIfUserOnline resp = (RespIfUserOnline) this.engine.getCnxn()
				.submitRequest(Reqp, true);
		// Only an online value of exactly 1 counts as online; 0 or any other value gives false.
		if (resp.getOnline() == 1)
			return true;
		else
			return false;
	}

	@Override
	public final void sendHeartBeatMessage() {
		int messageID = RapidPassiveEngine.getMessageID();
		ReqHeartBeat req = new ReqHeartBeat(messageID, this.userID);
		// No response object is supplied, submitRequest gets false, and its return value is
		// ignored.
		Packet redq = new Packet(req, null);
		this.engine.getCnxn().submitRequest(redq, false);
	}

	@Override
	public final int ping() {
		// The round trip is timed around the submitRequest call, and the response itself is not
		// read. For example, a send at 1000 ms with a return at 1150 ms gives 150. A gap of 2000
		// ms or more gives -1.
		long sendTime = System.currentTimeMillis();
		int messageID = RapidPassiveEngine.getMessageID();
		ReqPing req = new ReqPing(messageID, this.userID);
		Packet Reqp = new Packet(req, new RespPing());
		this.engine.getCnxn().submitRequest(Reqp, true);
		long returnTime = System.currentTimeMillis();
		int delay = (int) (returnTime - sendTime);
		if (delay < 2000)
			return delay;
		else
			return -1;
	}

	@Override
	public final int ping(String toUserID) {
		// Same timing as ping(), except the request also names toUserID.
		long sendTime = System.currentTimeMillis();
		int messageID = RapidPassiveEngine.getMessageID();
		ReqPing req = new ReqPing(messageID, this.userID, toUserID);
		Packet Reqp = new Packet(req, new RespPing());
		this.engine.getCnxn().submitRequest(Reqp, true);
		long returnTime = System.currentTimeMillis();
		int delay = (int) (returnTime - sendTime);
		if (delay < 2000)
			return delay;
		else
			return -1;
	}

	@Override
	public final void kickOut(String toUserID) {
		int messageID = RapidPassiveEngine.getMessageID();
		ReqKickOut req = new ReqKickOut(messageID, this.userID, toUserID);
		// Passes a null response template but still submits with true, unlike the heartbeat.
		Packet Reqp = new Packet(req, null);
		this.engine.getCnxn().submitRequest(Reqp, true);
	}

	@Override
	public final void addPushedOutListener(
			com.mivetec.es.communicate.framework.EventListener listener) {
		// Key 1 is the key beingPushedOut reads.
		this.addListener(1, listener);
	}

	@Override
	public final void addKickedOutListener(
			com.mivetec.es.communicate.framework.EventListener listener) {
		// Key 2 is the key beingKickedOut reads.
		this.addListener(2, listener);
	}

	private void addListener(int eventType,
			com.mivetec.es.communicate.framework.EventListener listener) {
		Set<com.mivetec.es.communicate.framework.EventListener> listenerList = this.listeners
				.get(eventType);
		// Creates the set on first use. LinkedHashSet keeps registration order for notification
		// and ignores a listener already added.
		if (listenerList == null) {
			listenerList = new LinkedHashSet<com.mivetec.es.communicate.framework.EventListener>();
			this.listeners.put(eventType, listenerList);
		}
		listenerList.add(listener);
	}
}
