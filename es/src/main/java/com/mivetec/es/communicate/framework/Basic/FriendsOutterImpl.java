/*
 * Turns friend-related traffic into listener callbacks and blocking queries. register subscribes
 * this handler to FRIEND_ONLINE_NOTIFY on the dispatch bus, whose thread then calls onMessage to
 * decode the notification and report the friend as connected or offline. The two query methods
 * build a ReqFriends request under a fresh message ID, send it through the inherited blocking
 * send, and return the user list from RespFriends, or null when that send yields no response
 * object.
 */
package com.mivetec.es.communicate.framework.Basic;

import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.framework.FriendEventListener;
import com.mivetec.es.communicate.framework.IFriendsOutter;
import com.mivetec.es.communicate.proto.Header;
import com.mivetec.es.communicate.proto.NotifyFriendOnOrOffline;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.proto.ReqFriends;
import com.mivetec.es.communicate.proto.RespFriends;
import com.mivetec.es.communicate.utils.CommonUtils;

import io.netty.buffer.ByteBuf;

import java.util.List;

final class FriendsOutterImpl extends ProtocolHandler implements IFriendsOutter{
	/**
	 * Null until setFriendEventListener is called; while null, notifications still get the
	 * base-class handling but are otherwise ignored.
	 */
	private FriendEventListener friendEventListener;
	
	@Override
	public final void setFriendEventListener(FriendEventListener eventListener){
		this.friendEventListener=eventListener;
	}
	
	public FriendsOutterImpl(RapidPassiveEngineImpl rapidPassiveEngine){
		super(rapidPassiveEngine);
	}

	@Override
	public final void onMessage(Header header, ByteBuf bodyBuffer){
		super.onMessage(header, bodyBuffer);
		if(friendEventListener!=null){
			if(header.getMessageType() == MessageType.FRIEND_ONLINE_NOTIFY.getType()){
				try {
					NotifyFriendOnOrOffline friendOnOrOffline=new NotifyFriendOnOrOffline();
					friendOnOrOffline.deserialize(bodyBuffer);
					// Only a connected value of 1 counts as online; 0 or any other value is
					// reported through friendOffline.
					if(friendOnOrOffline.getConnected()==1){
						friendEventListener.friendConnected(friendOnOrOffline.getFriendUserID());
					}else{
						friendEventListener.friendOffline(friendOnOrOffline.getFriendUserID());
					}					
				} catch (Exception e) {
					// Decoding and listener failures are printed and swallowed here, so one bad
					// notification does not propagate into the dispatch loop.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public final void register(PacketDispatchThread bus) {
		super.register(bus);
		bus.addOutterHandler(MessageType.FRIEND_ONLINE_NOTIFY.getType(), this);
	}

	@Override
	public final List<String> getAllOnlineFriends() {
		int msgID = CommonUtils.generateMessageId();
		// Same request type as getFriends, but built with the boolean constructor argument in
		// place of a tag.
		ReqFriends reqFriends = new ReqFriends(this.getMaxUserIdLength(), msgID, this.getCurrentUserId(), true);
		// The empty RespFriends is the object the dispatch thread deserializes into when a reply
		// with the same message ID arrives.
		Packet packet = new Packet(reqFriends,new RespFriends());
		RespFriends respFriends=(RespFriends)this.sendPacketAndWaitOrNull(packet);
		if(respFriends==null){
			return null;
		}
		return respFriends.getUserList();
	}

	@Override
	public final List<String> getFriends(String tag) {
		int msgID = CommonUtils.generateMessageId();
		ReqFriends reqFriends = new ReqFriends(this.getMaxUserIdLength(), msgID, this.getCurrentUserId(), tag);
		Packet packet = new Packet(reqFriends,new RespFriends());
		RespFriends respFriends=(RespFriends)this.sendPacketAndWaitOrNull(packet);
		if(respFriends==null){
			return null;
		}
		return respFriends.getUserList();
	}

}
