/*
 * Handles group membership and broadcast traffic in both directions. register subscribes this
 * handler to four message types, and onMessage, called on the dispatch thread, decodes each one
 * and forwards it to the GroupEventListener, first reassembling fragmented blob broadcasts in
 * pendingBlobs. On the sending side, broadcast sends one GroupMessage, broadcastBlob splits a byte
 * array into fragments that share one blob ID, and getGroupMembers makes a blocking request and
 * wraps the reply in GroupMates. Both send paths pick between sendPacket and sendPacketAsync
 * according to the busy action.
 */
package com.mivetec.es.communicate.framework.Basic;

import com.mivetec.es.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.framework.GroupEventListener;
import com.mivetec.es.communicate.framework.IGroupOutter;
import com.mivetec.es.communicate.framework.model.GroupMates;
import com.mivetec.es.communicate.proto.BlobMessage;
import com.mivetec.es.communicate.proto.GroupMessage;
import com.mivetec.es.communicate.proto.Header;
import com.mivetec.es.communicate.proto.NotifyGroupMemberOffline;
import com.mivetec.es.communicate.proto.NotifyGroupMemberOnline;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.proto.ReqGroupMembers;
import com.mivetec.es.communicate.proto.RespGroupMemebers;
import com.mivetec.es.communicate.utils.BufferUtils;
import com.mivetec.es.communicate.utils.CommonUtils;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

final class GroupOutterImpl extends ProtocolHandler implements IGroupOutter {
	private GroupEventListener groupEventListener;
	/**
	 * Reassembly buffers keyed first by sender user ID and then by blob ID, so equal blob IDs from
	 * different senders stay apart; an entry lives from its first fragment until the fragment
	 * flagged last.
	 */
	private Map<String,Map<Integer,ByteBuf>> pendingBlobs=new HashMap<String,Map<Integer,ByteBuf>>();	
	public GroupOutterImpl(RapidPassiveEngineImpl rapidPassiveEngine) {
		super(rapidPassiveEngine);
	}

	@Override
	public final void setGroupEventListener(GroupEventListener groupEventListener) {
		this.groupEventListener = groupEventListener;
	}

	@Override
	public final void onMessage(Header header,ByteBuf bodyBuffer) {
		super.onMessage(header,bodyBuffer);
		MessageType messageType=MessageType.getMessageTypeByCode(header.getMessageType());
		try {
			switch(messageType){
			// Fragments are appended in the order they arrive; no fragment index is read on this
			// side.
			case REQ_OR_NOTIFY_BROADCAST_BLOB :	
				BlobMessage blobMessage = new BlobMessage();
				blobMessage.deserialize(bodyBuffer);
				int blobID=blobMessage.getBlobID();
				String srcUserID=header.getUserID();
				Map<Integer,ByteBuf> bmap=pendingBlobs.get(srcUserID);
				if(bmap==null){
					bmap= new HashMap<>();
					pendingBlobs.put(srcUserID, bmap);
				}
				ByteBuf fragmentWrapBuffer=bmap.get(blobID);
				if(fragmentWrapBuffer==null){
					// 4096 bytes is only the starting capacity of the per-blob buffer.
					fragmentWrapBuffer= BufferUtils.newBuffer(4096);
					bmap.put(blobID, fragmentWrapBuffer);
				}
				fragmentWrapBuffer.writeBytes(blobMessage.getFragment());
				if(blobMessage.getIsLast()==1){
					if(groupEventListener != null){
						// Shrinking capacity to the bytes written lets array(), which exposes the
						// whole backing array, hand the listener just the reassembled content.
						fragmentWrapBuffer.capacity(fragmentWrapBuffer.writerIndex());
						// For blobs the group ID is taken from the header's destination user ID,
						// whereas a plain broadcast reads it from the message body.
						groupEventListener.broadcastReceived(srcUserID, header.getDestUserID(),blobMessage.getInformationType(),fragmentWrapBuffer.array());
					}
					// Removed whether or not a listener is set, so a completed blob never stays in
					// the map.
					bmap.remove(blobID);
				}
				break;
			case GROUP_MENBER_OFFLINE_NOTIFY : 
				if(groupEventListener!=null){					
					NotifyGroupMemberOffline msg=new NotifyGroupMemberOffline();
					msg.deserialize(bodyBuffer);
					this.groupEventListener.groupmateOffline(msg.getMemberID());
				}
				break;			
			case GROUP_MENBER_ONLINE_NOTIFY : 
				if(groupEventListener!=null){	
					NotifyGroupMemberOnline msg=new NotifyGroupMemberOnline();
					msg.deserialize(bodyBuffer);
					this.groupEventListener.groupmateConnected(msg.getMemberID());
				}
				break;
			case REQ_OR_NOTIFY_BROADCAST : 
				if(groupEventListener != null){
					GroupMessage groupMessage=new GroupMessage();
					groupMessage.deserialize(bodyBuffer);
					groupMessage.setHeader(header);
					groupEventListener.broadcastReceived(header.getUserID(),groupMessage.getGroupID(),groupMessage.getInformationType(),groupMessage.getContent());
				}
				break;
			default:
				break;
			}			
		} catch (Exception e) {
			// Any decoding or listener exception ends handling of this one frame only.
			e.printStackTrace();
		}
	}

	@Override
	public final void register(PacketDispatchThread bus) {
		super.register(bus);
		bus.addOutterHandler(MessageType.GROUP_MENBER_OFFLINE_NOTIFY.getType(), this);
		bus.addOutterHandler(MessageType.GROUP_MENBER_ONLINE_NOTIFY.getType(), this);
		bus.addOutterHandler(MessageType.REQ_OR_NOTIFY_BROADCAST.getType(), this);
		bus.addOutterHandler(MessageType.REQ_OR_NOTIFY_BROADCAST_BLOB.getType(), this);
	}

	@Override
	public final GroupMates getGroupMembers(String groupID) {
		int msgID = CommonUtils.generateMessageId();
		ReqGroupMembers reqMembers = new ReqGroupMembers(this.getMaxUserIdLength(), msgID, this.getCurrentUserId(), groupID);
		Packet packet = new Packet(reqMembers,new RespGroupMemebers());
		RespGroupMemebers respGroupMemebers=(RespGroupMemebers)this.sendPacketAndWaitOrNull(packet);
		if(respGroupMemebers==null){
			return null;
		}
		GroupMates gm=new GroupMates();
		gm.setOfflineMates(respGroupMemebers.getMembersOffline());
		gm.setOnlineMates(respGroupMemebers.getMembersOnline());
		return gm;
	}

	@Override
	public final void broadcast(String groupID, int informationType, byte[] content,ActionTypeOnChannelIsBusy busyAction) {
		int msgID = CommonUtils.generateMessageId();
		GroupMessage rgbm = new GroupMessage(this.getMaxUserIdLength(), msgID, this.getCurrentUserId(), busyAction,content,groupID,informationType);
		Packet packet = new Packet(rgbm,null);
		// CONTINUE sends immediately through sendPacket; every other action goes through
		// sendPacketAsync with false as its second argument.
		if(busyAction.equals(ActionTypeOnChannelIsBusy.CONTINUE)){			
			this.sendPacket(packet);
		}else {
			this.sendPacketAsync(packet,false);
		}
	}

	@Override
	public final void broadcastBlob(String groupID,int informationType, byte[] blobContent,String tag,int onceTransferBlobSize,ActionTypeOnChannelIsBusy busyAction) {
		// Null or empty content sends nothing.
		if(blobContent == null || blobContent.length <= 0){
			return;
		}
		if(groupID==null)
			groupID="_0";
		// Ceiling division: 10000 bytes at 4096 per fragment gives 2 full fragments plus a
		// 1808-byte remainder, so 3 sends; a fragment size of 0 throws ArithmeticException here.
		int time = blobContent.length / onceTransferBlobSize;
		if (blobContent.length % onceTransferBlobSize > 0){
			time = time + 1;
		}
		int blobID=CommonUtils.generateBlobId();
		for (int i = 0; i < time; i++) {
			int startPos = i * onceTransferBlobSize;
			// The end is clipped to the array length, so in that example the third fragment covers
			// 8192 to 10000, 1808 bytes.
			int endPos = (i + 1) * onceTransferBlobSize > blobContent.length ? blobContent.length : (i + 1) * onceTransferBlobSize;
			byte[] fragment = new byte[endPos - startPos];
			System.arraycopy(blobContent, startPos,fragment, 0, fragment.length);
			boolean isLast=false;
			if(i == time - 1) //是否最后一块 
				isLast=true;					
			// Each fragment gets its own message ID but shares blobID, which the receiver uses
			// with the sender ID to join them.
			BlobMessage blobMessage=new BlobMessage(this.getMaxUserIdLength(), CommonUtils.generateMessageId(), this.getCurrentUserId(), groupID, informationType,blobID, fragment, i, isLast);
			// Overriding the type routes each fragment to the REQ_OR_NOTIFY_BROADCAST_BLOB case of
			// the receiver's onMessage.
			blobMessage.getHeader().setMessageType(MessageType.REQ_OR_NOTIFY_BROADCAST_BLOB.getType());
			Packet packet=new Packet(blobMessage,null);
			if(busyAction.equals(ActionTypeOnChannelIsBusy.CONTINUE)){
				this.sendPacket(packet);
			}else{
				this.sendPacketAsync(packet,false);
			}
		}
	}
}
