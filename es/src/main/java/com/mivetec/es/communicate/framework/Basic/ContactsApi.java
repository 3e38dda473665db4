/*
 * Handles contact traffic for the engine. Incoming contact online, offline and broadcast packets
 * are decoded and passed to one listener. Outgoing calls build a request with a fresh message ID
 * and the current user ID. register adds this handler to the dispatch bus for the three contact
 * message types that onMessage decodes. The list and member queries block on a send-and-wait and
 * return null when no reply comes; broadcast expects no reply and picks its send method from the
 * busy-channel policy.
 */
package com.mivetec.es.communicate.framework.Basic;

import com.mivetec.es.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.framework.ContactsEventListener;
import com.mivetec.es.communicate.framework.IContactsOutter;
import com.mivetec.es.communicate.framework.model.GroupMates;
import com.mivetec.es.communicate.proto.ContactMessage;
import com.mivetec.es.communicate.proto.Header;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.proto.ReqContactMembers;
import com.mivetec.es.communicate.proto.ReqContacts;
import com.mivetec.es.communicate.proto.ResContacts;
import com.mivetec.es.communicate.proto.RespGroupMemebers;
import com.mivetec.es.communicate.proto.UserContract;
import com.mivetec.es.communicate.utils.CommonUtils;

import io.netty.buffer.ByteBuf;

import java.util.List;

final class ContactsApi extends ProtocolHandler implements IContactsOutter {
	/**
	 * Set through setContactsEventListener; while it is null, onMessage decodes nothing after the
	 * superclass call.
	 */
	private ContactsEventListener contactsListener;

	public ContactsApi(RapidPassiveEngineImpl rapidPassiveEngine) {
		super(rapidPassiveEngine);
	}

	@Override
	public final void onMessage(Header header, ByteBuf data) {
		// The superclass handler runs first, before any decoding or listener call.
		super.onMessage(header, data);
		// 监听联系人状态
		if (contactsListener != null) {
			// Any Exception from decoding or from the listener is printed and swallowed here, so it
			// never propagates out of onMessage.
			try {
				// The header's numeric message code is matched against each enum's getType(); any
				// other code is left unhandled.
				if (header.getMessageType() == MessageType.CONTACT_ONLINE
						.getType()) {
					UserContract userContaract = new UserContract();
					userContaract.deserialize(data);
					contactsListener.contactsConnected(userContaract
							.getUserID());
				} else if (header.getMessageType() == MessageType.CONTACT_OFFLINE
						.getType()) {
					UserContract userContaract = new UserContract();
					userContaract.deserialize(data);
					contactsListener.contactsOffline(userContaract.getUserID());
				} else if (header.getMessageType() == MessageType.CONTACT_BROADCAST
						.getType()) {
					if (contactsListener != null) {
						ContactMessage message = new ContactMessage();
						message.deserialize(data);
						message.setHeader(header);
						// The listener receives the broadcaster's user ID.
						contactsListener.broadcastReceived(header
								.getUserID(), message.getGroupID(),
								message.getInformationType(),
								message.getContent());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public final void register(PacketDispatchThread bus) {
		super.register(bus);
		bus.addOutterHandler(MessageType.CONTACT_ONLINE.getType(), this);
		bus.addOutterHandler(MessageType.CONTACT_OFFLINE.getType(), this);
		bus.addOutterHandler(MessageType.CONTACT_BROADCAST.getType(), this);
	}

	@Override
	public final void setContactsEventListener(ContactsEventListener listener) {
		this.contactsListener = listener;
	}

	@Override
	public final List<String> getContacts() {
		int messageID = CommonUtils.generateMessageId();
		// The trailing null is all that separates this request from getAllOnlineContacts, which
		// passes true, so one ReqContacts/ResContacts pair serves both lists.
		ReqContacts req = new ReqContacts(super.getMaxUserIdLength(),
				messageID, super.getCurrentUserId(), null);
		// An empty ResContacts is supplied as the reply object, and the wait's result is cast back
		// to that type.
		Packet packet = new Packet(req, new ResContacts());
		// Blocks the caller until the reply arrives; null when none comes in time.
		ResContacts resp = (ResContacts) super.sendPacketAndWaitOrNull(packet);
		// A missing reply comes back as null rather than an empty list, so callers must check for
		// null.
		if (resp == null)
			return null;
		return resp.getUserList();
	}

	@Override
	public final List<String> getAllOnlineContacts() {
		int messageID = CommonUtils.generateMessageId();
		ReqContacts req = new ReqContacts(super.getMaxUserIdLength(),
				messageID, super.getCurrentUserId(), true);
		Packet packet = new Packet(req, new ResContacts());
		ResContacts resp = (ResContacts) super.sendPacketAndWaitOrNull(packet);
		if (resp == null)
			return null;
		return resp.getUserList();
	}

	@Override
	public final GroupMates getGroupMembers(String groupID) {
		int messageID = CommonUtils.generateMessageId();
		ReqContactMembers req = new ReqContactMembers(
				super.getMaxUserIdLength(), messageID, super.getCurrentUserId(),
				groupID);
		Packet packet = new Packet(req, new RespGroupMemebers());
		RespGroupMemebers resp = (RespGroupMemebers) super
				.sendPacketAndWaitOrNull(packet);
		if (resp == null)
			return null;
		// The online and offline member lists from the reply are both copied into one GroupMates.
		GroupMates mates = new GroupMates();
		mates.setOfflineMates(resp.getMembersOffline());
		mates.setOnlineMates(resp.getMembersOnline());
		return mates;
	}

	@Override
	public final void broadcast(String groupID, int broadcastType,
			byte[] broadcastContent,
			ActionTypeOnChannelIsBusy actionTypeOnChannelIsBusy) {
		int messageID = CommonUtils.generateMessageId();
		ContactMessage message = new ContactMessage(
				super.getMaxUserIdLength(), messageID, super.getCurrentUserId(),
				actionTypeOnChannelIsBusy, broadcastContent, groupID,
				broadcastType);
		// No reply object is given, so nothing waits for an answer to a broadcast.
		Packet packet = new Packet(message, null);
		// CONTINUE sends through sendPacket; any other policy uses sendPacketAsync with false. A
		// null policy throws NullPointerException at this equals call.
		if (actionTypeOnChannelIsBusy.equals(ActionTypeOnChannelIsBusy.CONTINUE))
			super.sendPacket(packet);
		else
			super.sendPacketAsync(packet, false);

	}

}
