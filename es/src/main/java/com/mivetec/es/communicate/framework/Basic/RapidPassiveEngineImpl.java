/*
 * Implements the client engine. initialize builds an ESSocket from the Configuration that the
 * ICustomizeHandler supplies and logs on. Only if logon succeeds does it start the
 * PacketDispatchThread and the socket, schedule heartbeats and register the feature objects with
 * that thread. Packets given to handleUnmatched are routed by message type: custom messages,
 * queries and acknowledged messages go to the ICustomizeHandler, and fragmented blobs are
 * reassembled per sender and blob ID. Connection actions are forwarded to the EngineEventListener,
 * and most getters and setters read the Configuration that initialize stores.
 */
package com.mivetec.es.communicate.framework.Basic;

import android.content.Context;

import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.core.Configuration;
import com.mivetec.es.communicate.core.NetworkObserver;
import com.mivetec.es.communicate.framework.EngineEventListener;
import com.mivetec.es.communicate.framework.IBasicOutter;
import com.mivetec.es.communicate.framework.IContactsOutter;
import com.mivetec.es.communicate.framework.ICustomizeHandler;
import com.mivetec.es.communicate.framework.ICustomizeOutter;
import com.mivetec.es.communicate.framework.IFileOutter;
import com.mivetec.es.communicate.framework.IFriendsOutter;
import com.mivetec.es.communicate.framework.IGroupOutter;
import com.mivetec.es.communicate.framework.IRapidPassiveEngine;
import com.mivetec.es.communicate.framework.OnActionListener;
import com.mivetec.es.communicate.framework.ResultHandler;
import com.mivetec.es.communicate.framework.model.AgileIPE;
import com.mivetec.es.communicate.proto.BinaryInformation;
import com.mivetec.es.communicate.proto.BlobAndTagContract;
import com.mivetec.es.communicate.proto.BlobMessage;
import com.mivetec.es.communicate.proto.CustomAck;
import com.mivetec.es.communicate.proto.CustomMessage;
import com.mivetec.es.communicate.proto.Header;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.proto.RespLogon;
import com.mivetec.es.communicate.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

class RapidPassiveEngineImpl implements IRapidPassiveEngine {
	
	Logger logger = Logger.getLogger(RapidPassiveEngineImpl.class);
	/**
	 * Configuration,配置信息。
	 */
	private Configuration configuration;

	/**
	 * ESSocket，和服务器连接的通道。
	 */
	private ESSocket socket;

	/**
	 * EngineEventListener,事件监听器，接收断线、重连及消息相关的事件通知。
	 */
	private EngineEventListener eventListener;
	/**
	 * PacketDispatchThread，数据调度处理线程，收到的消息由此处理。
	 */
	private PacketDispatchThread channel = new PacketDispatchThread() {
		/**
		 * 处理封包
		 *
		 * @throws
		 *             Exception
		 */
		@Override
		protected final void handleUnmatched(Header header, ByteBuf buffer)
				throws Exception {
			MessageType msgType = MessageType.getMessageTypeByCode(header
					.getMessageType());
			CustomMessage customMessage;

			// The header has already been read off the buffer, so each branch deserializes only
			// the body that follows it.
			switch (msgType) {
			case NORMAL_MESSAGE_SYNC:
			case NORMAL_MESSAGE_ASYNC:
				customMessage = new CustomMessage();
				customMessage.deserialize(buffer);
				customMessage.setHeader(header);
				customizeHandler.handleInformation(header.getUserID(),
						customMessage.getInformationType(),
						customMessage.getContent());
				break;
			case QUERY_SYNC:
				customMessage = new CustomMessage();
				customMessage.deserialize(buffer);
				customMessage.setHeader(header);
				// The handler's reply bytes are treated as a BinaryInformation and sent back as
				// QUERY_RESP. The reply reuses the incoming message ID so the querying side can
				// pair it with its request, and it swaps the user IDs: the current user becomes
				// the sender and the original sender becomes the target.
				byte[] resp = customizeHandler.handleQuery(header.getUserID(),
						customMessage.getInformationType(),
						customMessage.getContent());
				logger.error("同意语音请求");
				BinaryInformation retBin = new BinaryInformation(resp);
				customMessage = new CustomMessage(
						configuration.getMaxLengthOfUserId(),
						header.getMessageID(), configuration.getCurrentUserId(),
						header.getUserID(), retBin.getInformationType(),
						retBin.getContent(), MessageType.QUERY_RESP);
				this.enqueuePacket(new Packet(customMessage, null));
				break;
			case QUERY_RESP:
				customMessage = new CustomMessage();
				customMessage.deserialize(buffer);
				customMessage.setHeader(header);
				customizeHandler.handleInformation(header.getUserID(),
						customMessage.getInformationType(),
						customMessage.getContent());
				break;
			case ACK_REQ:
				customMessage = new CustomMessage();
				customMessage.deserialize(buffer);
				customMessage.setHeader(header);
				// The acknowledgement is queued before the handler runs, so it is sent even if
				// handleInformation throws afterwards.
				Packet retPacket = new Packet(new CustomAck(
						header), null);
				this.enqueuePacket(retPacket);
				customizeHandler.handleInformation(header.getUserID(),
						customMessage.getInformationType(),
						customMessage.getContent());
				break;
			case BLOB:
				BlobMessage bMsg = new BlobMessage();
				bMsg.deserialize(buffer);
				int id= bMsg.getBlobID();
				String senderId = header.getUserID();
				// Fragments are collected in a two-level map, first by sender ID and then by blob
				// ID, so two senders that use the same blob ID never mix their data.
				Map<Integer, ByteBuf> senderMap = blobBuffers.get(senderId);
				if(senderMap == null){
					senderMap = new HashMap<Integer, ByteBuf>();
					blobBuffers.put(senderId, senderMap);
				}
				ByteBuf blobBuffer = senderMap.get(id);
				if(blobBuffer == null){
					blobBuffer = BufferUtils.newBuffer(4096);
					senderMap.put(id, blobBuffer);
				}
				// Fragments are appended in arrival order, so a blob is only correct if its
				// fragments arrive in sequence.
				blobBuffer.writeBytes(bMsg.getFragment());
				if(bMsg.getIsLast()==1){
					if(customizeHandler !=null){
						// Capacity is trimmed to the bytes written so that the array passed on
						// holds exactly the blob. For example, fragments of 2048, 2048 and 500
						// bytes give writerIndex 4596, and capacity becomes 4596.
						blobBuffer.capacity(blobBuffer.writerIndex());
						customizeHandler.handleInformation(senderId, bMsg.getInformationType(), blobBuffer.array());
					}
					// The partial buffer is dropped once the last fragment arrives, even when no
					// handler is set. The sender's inner map stays in blobBuffers.
					senderMap.remove(id);
				}
				break;
			// Counterpart of the tagged sendMessage overloads: the reassembled bytes are a
			// serialized BlobAndTagContract holding the message and its tag.
			case BLOB_TAG:
				BlobMessage tagMsg = new BlobMessage();
				tagMsg.deserialize(buffer);
				int blobID = tagMsg.getBlobID();
				String senderuid = header.getUserID();
				Map<Integer, ByteBuf> msgMap = blobBuffers.get(senderuid);
				if(msgMap == null){
					msgMap = new HashMap<Integer, ByteBuf>();
					blobBuffers.put(senderuid, msgMap);
				}
				ByteBuf buf = msgMap.get(blobID);
				if(buf == null){
					buf = BufferUtils.newBuffer(4096);
					msgMap.put(blobID, buf);
				}
				buf.writeBytes(tagMsg.getFragment());
				if(tagMsg.getIsLast()==1){
					if(customizeHandler !=null){
						buf.capacity(buf.writerIndex());
						BlobAndTagContract contract = new BlobAndTagContract();
						contract.deserialize(buf);
						// The tagged message goes to the event listener, not to customizeHandler,
						// and only when both of them are non-null.
						if(eventListener!= null){
							eventListener.messageReceived(senderuid, tagMsg.getInformationType(), contract.getMsg(), contract.getTag());
						}
					}
					msgMap.remove(blobID);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * 动作回调
		 *
		 * @param action
		 *            动作行为：1 心跳，2 开始重连，3 连接中断，5 重新登录完成
		 */
		@Override
		public final void onAction(int action) {
			switch (action) {
			case OnActionListener.ACTION_DISCONNECTION:
				if (eventListener != null)
					eventListener.connectionInterrupted();
				break;
			case OnActionListener.ACTION_RECONNECTION:
				if (eventListener != null)
					eventListener.connectionRebuildStart();
				break;
			case OnActionListener.ACTION_HEART_BEAT:

                // Status 1 is the value connected() treats as connected, so heartbeats are sent
                // only while the link is up.
                int status = socket.getStatus();
                if (status == 1)
                    basicOutter.sendHeartBeatMessage();
				break;
			case OnActionListener.ACTION_RECONNECT_COMPLETED:
				if (eventListener != null)
					eventListener
							.relogonCompleted(socket.getLogonResp());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * BasicOutterHandler,基础功能的输出实现。
	 */
	private BasicOutterHandler basicOutter;
	
	/**
	 * CustomMessageApi,客户服务的输出实现。
	 */
	private CustomMessageApi customizeOutter;
	
	/**
	 * FileTransferApi,文件传输服务的输出实现。
	 */
	private FileTransferApi fileOutter;

	/**
	 * FriendsOutterImpl,好友功能的输出实现。
	 */
	private FriendsOutterImpl friendsOutter;

	/**
	 * GroupOutterImpl,群组功能的输出实现。
	 */
	private GroupOutterImpl groupOutter;
	
	/**
	 * ContactsApi,联系人功能的输出实现。
	 */
	private ContactsApi contactsOutter;
	/**
	 * ICustomizeHandler,自定义消息处理器。
	 */
	private ICustomizeHandler customizeHandler;
	
	/**
	 * Buffers for blobs still being reassembled, keyed by sender ID and then blob ID. Entries are
	 * created by the first fragment and removed by the last.
	 */
	private Map<String, Map<Integer, ByteBuf>> blobBuffers = new HashMap<>();

	/**
	 * 设置事件侦听器。
	 * 
	 * @param listener
	 *            事件侦听器
	 */
	@Override
	public void setEngineEventListener(EngineEventListener listener) {
		this.eventListener = listener;
	}

	/**
	 * 获取数据调度处理线程对象。
	 * 
	 * @return 数据调度处理线程对象
	 */
	protected final PacketDispatchThread getChannel() {
		return channel;
	}

	/**
	 * 获取配置上下文。
	 * 
	 * @return Configuration
	 */
	public final Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * 关闭与引擎相关的动作，包括取消心跳、网络监听以及与服务器的连接。
	 * 
	 * @see IRapidPassiveEngine#Close()
	 */
	@Override
	public void Close() {
		// Stops the heartbeat timer and the network observer before closing the socket. socket is
		// created only in initialize, so this must be called after initialize.
		HeartBeatManager.getInstance().cancelHeartbeatTimer();		
		NetworkObserver.getInstance().destory();		
		SocketManager.getInstance().distory();
		socket.close();		
		
	}

	/**
	 * 获取等待回复的超时时间。
	 * 
	 * @return 超时时间
	 * 
	 * @see IRapidPassiveEngine#getWaitResponseTimeoutInSecs()
	 */
	@Override
	public int getWaitResponseTimeoutInSecs() {
		return configuration.getMessageTimeOut();
	}
	
	/**
	 * 设置等待回复的超时时间。
	 * 
	 * @param secs
	 *            超时时间
	 * @see IRapidPassiveEngine#setWaitResponseTimeoutInSecs(int)
	 */
	@Override
	public void setWaitResponseTimeoutInSecs(int secs) {
		configuration.setMessageTimeOut(secs);
	}

	/**
	 * 获取系统 token。
	 * 
	 * @return 系统 token
	 * @see IRapidPassiveEngine#getSystemToken()
	 */
	@Override
	public String getSystemToken() {
		return configuration.getSystemToken();
	}
	
	/**
	 * 设置系统 token。
	 * 
	 * @param value
	 *            系统 token
	 * @see IRapidPassiveEngine#setSystemToken(String)
	 */
	@Override
	public void setSystemToken(String value) {
		configuration.setSystemToken(value);
	}

	/**
	 * 获取当前登陆用户的ID。
	 * 
	 * @return 当前登陆用户的ID
	 * @see IRapidPassiveEngine#getCurrentUserID()
	 */
	@Override
	public String getCurrentUserID() {
		return configuration.getCurrentUserId();
	}

	/**
	 * 获取心跳时间间隔。
	 * 
	 * @return 心跳时间间隔
	 * @see IRapidPassiveEngine#getHeartBeatSpanInSecs()
	 */
	@Override
	public int getHeartBeatSpanInSecs() {
		return this.configuration.getHeartBeatInterval();
	}

	/**
	 * 设置心跳时间间隔。
	 * 
	 * @param value
	 *            心跳时间间隔
	 * @see IRapidPassiveEngine#setHeartBeatSpanInSecs(int)
	 */
	@Override
	public void setHeartBeatSpanInSecs(int value) {
		configuration.setHeartBeatInterval(value);
	}
	/**
	 * 获取当前引擎是否处于与服务器连接的状态。
	 * 
	 * @return 是否处在与服务器连接的状态
	 * @see IRapidPassiveEngine#connected()
	 */
	@Override
	public boolean connected() {
		// Status 1 means connected; every other status value counts as not connected.
		if (socket.getStatus() == 1)
			return true;
		return false;
	}

	/**
	 * 获取文件功能对象。
	 * 
	 * @see IRapidPassiveEngine#getFileOutter()
	 */
	@Override
	public IFileOutter getFileOutter() {

		return fileOutter;
	}

	/**
	 * 获取即时通讯基础功能对象。
	 * 
	 * @see IRapidPassiveEngine#getBasicOutter()
	 */
	@Override
	public IBasicOutter getBasicOutter() {

		return basicOutter;
	}
	
	/**
	 * 获取自定义消息处理器。
	 * 
	 * @return 自定义消息处理器。
	 */

	@Override
	public ICustomizeHandler getCustomizeHandler() {
		return customizeHandler;
	}

	/**
	 * 获取定制化消息功能对象。
	 * 
	 * @see IRapidPassiveEngine#getCustomizeOutter()
	 */
	@Override
	public ICustomizeOutter getCustomizeOutter() {

		return customizeOutter;
	}
	
	/**
	 * 获取好友及好友群的功能对象。
	 * 
	 * @see IRapidPassiveEngine#getFriendsOutter()
	 */
	@Override
	public IFriendsOutter getFriendsOutter() {

		return friendsOutter;
	}

	/**
	 * 获取 群管理功能对象。
	 * 
	 * @see IRapidPassiveEngine#getGroupOutter()
	 */
	@Override
	public IGroupOutter getGroupOutter() {
		return groupOutter;
	}
	/**
	 * 获取 联系人通讯功能对象。
	 * 
	 * @see IRapidPassiveEngine#getContactsOutter()
	 */
	@Override
	public IContactsOutter getContactsOutter() {
		return contactsOutter;
	}

	/**
	 * 获取当前通道是否繁忙。
	 * 
	 * @return 当前通道是否繁忙
	 * 
	 * @see IRapidPassiveEngine#channelIsBusy()
	 */
	@Override
	public boolean channelIsBusy() {
		return this.channel.channelIsBusy();
	}
	
	/**
	 * 获取连接服务器的时候的服务器地址信息。
	 * 
	 * @return AgileIPE地址实体
	 */
	@Override
	public AgileIPE getServerAddress() {
		// A new AgileIPE is built on each call from the configured host and port.
		AgileIPE address = new AgileIPE();
		address.setIp(configuration.getHost());
		address.setPort(configuration.getPort());
		return address;
	}

	@Override
	public void sendMessage(String targetUserID, int informationType,
			byte[] unfixedContent, String tag) {
		// Uses a default fragment size of 2048 bytes.
		sendMessage(targetUserID, informationType, unfixedContent, tag, 2048);		
	}

	@Override
	public void sendMessage(String targetUserID, int informationType,
			byte[] unfixedContent, String tag, int fragmentSize) {
		
		// The message and its tag are serialized together so the receiver's BLOB_TAG branch can
		// split them back apart. The bytes are sent with the BLOB_TAG message type in fragments of
		// fragmentSize.
		BlobAndTagContract contract = new BlobAndTagContract(unfixedContent,tag);
		byte[] bytes =null;
		try {
			bytes = contract.serialize().array();
		} catch (Exception e) {
		}
		customizeOutter.sendBlobWithType(targetUserID, informationType, bytes, fragmentSize, MessageType.BLOB_TAG.getType());		
	}

	@Override
	public void sendMessage(String targetUserID, int informationType, byte[] unfixedContent, String tag, int fragmentSize,
			ResultHandler resultHandler, Object resultTagAsyncInvoke) {
		this.sendMessage(targetUserID, informationType, unfixedContent,tag,fragmentSize);
		// Reports true to resultHandler, with the caller's tag, as soon as the fragmented send
		// call returns.
		resultHandler.onResult(true, resultTagAsyncInvoke);	
	}

	@Override
	public RespLogon initialize(String userID,
			String logonPassword, String serverIP, int serverPort, ICustomizeHandler customizeHandler,final Context context) {
		this.customizeHandler = customizeHandler;
		RespLogon resp = null;
		// 由ICustomizeHandler提供configuration
		this.configuration =customizeHandler.getUserConfiguration();
		configuration.setCurrentUserId(userID);
		// The channel gets the configuration before the socket is built, because ESSocket is
		// constructed with both.
		channel.setConfig(configuration);
		
		socket = new ESSocket(configuration, channel);
		socket.setPassword(logonPassword);
		try {
			resp = this.socket.connect();
			logger.error("resp is:"+resp.getLogonResult()+" "+resp.getFailureCause());
			
			// A logon result other than 0 means failure. The socket is closed and the server's
			// response is returned for the caller to inspect.
			if (resp.getLogonResult() != 0) {
				socket.close();
				return resp;
			}
			
		} catch (Exception e) {
			// If connect throws, resp is still null and null is returned. If the exception happens
			// later, the received response is returned.
			socket.close();
			return resp;
		}
		// 登录成功后才启动socket读取线程并注册各功能对象
		channel.start();
		socket.start();
		basicOutter.register(channel);
		HeartBeatManager.getInstance().init(context);
		HeartBeatManager.getInstance().register(channel);
		// Heartbeats are scheduled with the interval read at this point. Changing it later through
		// setHeartBeatSpanInSecs only updates the configuration.
		HeartBeatManager.getInstance().scheduleHeartbeat(configuration.getHeartBeatInterval());
		basicOutter.register(channel);
		friendsOutter.register(channel);
		groupOutter.register(channel);
		fileOutter.register(channel);				
		contactsOutter.register(channel);
		return resp;

	}

	/**
	 * The feature objects are created here, each holding this engine, but they are registered with
	 * the channel only after a successful logon in initialize.
	 */
	public RapidPassiveEngineImpl(){
		basicOutter = new BasicOutterHandler(this);
		customizeOutter = new CustomMessageApi(this);
		fileOutter = new FileTransferApi(this);
		friendsOutter = new FriendsOutterImpl(this);
		groupOutter = new GroupOutterImpl(this);
		contactsOutter = new ContactsApi(this);
	}	
}
