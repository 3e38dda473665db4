/*
 * Acts as the bus between the network side and the protocol handlers. Received frames are queued
 * by enqueueReceived and consumed by run on this thread: the header is decoded, push message types
 * go to every handler registered for that type, or to handleUnmatched when none is, and any other
 * type is matched by message ID against pendingRequests to complete a waiting request. Outgoing
 * packets enter packetQueue through enqueuePacket, enqueuePacketOrDiscard or sendAndWaitResponse
 * and leave through takePacket. setConfig must come before run or sendAndWaitResponse, as both
 * read config.
 */
package com.mivetec.es.communicate.framework.Basic;

import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.core.Configuration;
import com.mivetec.es.communicate.proto.Header;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.proto.RespRecord;
import com.mivetec.es.communicate.proto.ResponseTimeoutException;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * 消息分派总线
 */
abstract class PacketDispatchThread extends Thread {
	private BlockingQueue<Packet> packetQueue = new LinkedBlockingQueue<Packet>();
	private BlockingQueue<ByteBuf> bufferQueue = new LinkedBlockingQueue<ByteBuf>();
	/**
	 * Requests awaiting a reply, keyed by message ID; sender threads add and remove entries while
	 * the dispatch thread looks them up and removes them.
	 */
	private Map<Integer,Packet> pendingRequests=new ConcurrentHashMap<Integer, Packet>();
	private boolean running=true;	
	/**
	 * Per message type, handlers in registration order; addOutterHandler lists a handler at most
	 * once per type.
	 */
	private Map<Short,java.util.List<ProtocolHandler>> outterHandlers =new HashMap<Short,java.util.List<ProtocolHandler>>();
	private Configuration config;
	private Logger logger=Logger.getLogger(PacketDispatchThread.class);
	/**
	 * Types delivered to registered handlers; any type outside this set is treated as a reply to a
	 * pending request.
	 */
	private HashSet<Short> pushMessageTypes=new HashSet<Short>(Arrays.asList(MessageType.BE_FORCED_OUT_NOTIFY.getType(),
			MessageType.BE_KICKED_OUT_NOTIFY.getType(),
			MessageType.FRIEND_ONLINE_NOTIFY.getType(),
			MessageType.GROUP_MENBER_OFFLINE_NOTIFY.getType(),
			MessageType.GROUP_MENBER_ONLINE_NOTIFY.getType(),
			MessageType.REQ_OR_NOTIFY_BROADCAST.getType(),
			MessageType.REQ_OR_NOTIFY_BROADCAST_BLOB.getType(),
			MessageType.BLOB.getType(),
			MessageType.BLOB_TAG.getType(),
			MessageType.QUERY_SYNC.getType(),
			MessageType.ACK_REQ.getType(),
			MessageType.NORMAL_MESSAGE_SYNC.getType(),
			MessageType.REQ_PING.getType(),
			MessageType.NORMAL_MESSAGE_ASYNC.getType(),					
			MessageType.FILE_TRANSFER.getType(),
			MessageType.FILE_REJECT_OR_ACCEPT_REQ.getType(),
			MessageType.FILE_PACKAGE.getType(),
			MessageType.FILE_CANCEL_SEND.getType(),
			MessageType.FILE_CANCEL_RECEIVE.getType(),
			MessageType.CONTACT_ONLINE.getType(),
			MessageType.CONTACT_OFFLINE.getType(),
			MessageType.CONTACT_BROADCAST.getType())) ;
	
	public final void setConfig(Configuration config){
		this.config=config;
	}
	
	public final void addOutterHandler(short action,ProtocolHandler outter){
		List<ProtocolHandler> list=outterHandlers.get(action);
		if(list==null){
			list=new ArrayList<ProtocolHandler>();
			outterHandlers.put(action, list);
		}
		if(!list.contains(outter)){
			list.add(outter);
		}
	}
		
	@Override
	public void run() {		
		while(running){
			try {
				ByteBuf buffer = bufferQueue.take();
				
				Header header=new Header(config.getMaxLengthOfUserId());
				header.deserialize(buffer);
				// A reply with no pending entry, for example one arriving after its request timed
				// out, is dropped without notice.
				if(pushMessageTypes.contains(header.getMessageType())){
					java.util.List<ProtocolHandler> outters=outterHandlers.get(header.getMessageType());
					if(outters!=null){
						for(ProtocolHandler outter:outters){
							outter.onMessage(header,buffer);
						}
					}else{
						this.handleUnmatched(header, buffer);
					}	
				} else{
					Packet packet=this.pendingRequests.get(header.getMessageID());
					if(packet!=null){
						try {
							packet.getResponse().setHeader(header);
							packet.getResponse().deserialize(buffer);		
							// Filling the one-slot queue wakes the sender blocked in
							// sendAndWaitResponse; the finally block removes the entry whether
							// deserialization succeeds or throws.
							packet.responseHandle.put(packet.getResponse());
						} catch (Exception e) {
							throw e;
						}finally{						
							this.pendingRequests.remove(header.getMessageID());
						}						
					}
				}
			} catch (Exception e) {
				// Catching here keeps the loop alive after a failed frame.
				e.printStackTrace();
				this.logger.error("error"+e.getMessage());
			}
		}
	}
	
	protected abstract void handleUnmatched(Header header,ByteBuf bodyBuffer) throws Exception;

	public final void enqueuePacket(Packet packet) {
		try {
			packetQueue.put(packet);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public final void enqueuePacketOrDiscard(Packet packet,boolean force) {
		try {
			// Without force, a packet is dropped whenever anything is already queued: with one
			// packet waiting and force false it is discarded and logged, with force true it is
			// queued.
			if(!force && this.packetQueue.size()>0){
				logger.info("channel is busy discard message");				
			}else{
				packetQueue.put(packet);
			}			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public final RespRecord sendAndWaitResponse(Packet packet){		
		RespRecord resp=null;
		// waiting before the request goes out, so that a quick response finds its packet
		packet.responseHandle=new ArrayBlockingQueue<RespRecord>(1);
		this.pendingRequests.put(packet.getRequest().getHeader().getMessageID(),packet);
		try {
			packetQueue.put(packet);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		try {
			//implements the message timeout
			resp= packet.responseHandle.poll(this.config.getMessageTimeOut(), TimeUnit.SECONDS);
			if(resp==null){
				// Removing the entry on timeout makes a late reply fall into the unmatched-reply
				// path instead of completing this request.
				this.pendingRequests.remove(packet.getRequest().getHeader().getMessageID());
				throw new ResponseTimeoutException();
			}else {
				this.logger.error("resp is"+resp);				
			}
		} catch (InterruptedException e) {		
			e.printStackTrace();			
		}
		return resp;
	}
	
	public final void enqueueReceived(ByteBuf byteBuf) {
		try {
			bufferQueue.put(byteBuf);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Blocks until an outgoing packet is available; returns null if interrupted.
	 */
	public final Packet takePacket() {
		try {
			return packetQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public abstract void onAction(int action);
	
	/**
	 * True while any outgoing packet is still queued, the same condition that makes
	 * enqueuePacketOrDiscard drop unforced packets.
	 */
	public final boolean channelIsBusy(){
		if(packetQueue.size()>0){
			return true;
		}
		return false;
	}
}
