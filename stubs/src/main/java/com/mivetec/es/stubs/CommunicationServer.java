/*
 * A stand-in for the communication server, not the real one: written from what the es library
 * sends and reads, so that the library and the app on it can run. It listens on the loopback
 * address only.
 *
 * Its model: every user who has logged on since the server started is a contact and a friend of
 * every other, and a member of every group ID; who is online is who holds a connection. Any user
 * ID and password is accepted (no sign-in service is rebuilt). A second logon with an online user
 * ID pushes the older connection out with BE_FORCED_OUT_NOTIFY.
 */
package com.mivetec.es.stubs;

import com.mivetec.es.communicate.common.Consts;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.proto.BlobMessage;
import com.mivetec.es.communicate.proto.CustomAck;
import com.mivetec.es.communicate.proto.CustomMessage;
import com.mivetec.es.communicate.proto.Header;
import com.mivetec.es.communicate.utils.BufferUtils;
import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.util.AttributeKey;
import io.netty.util.ReferenceCountUtil;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.net.InetSocketAddress;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class CommunicationServer {

	private static final byte MAX_LENGTH_OF_USER_ID = 11;

	private static final AttributeKey<String> USER = AttributeKey.valueOf("user");

	/** Relayed unchanged to the user named in the header. */
	private static final Set<MessageType> RELAYED = EnumSet.of(MessageType.REQ_PING,
			MessageType.RESP_PING_ACK, MessageType.NORMAL_MESSAGE_ASYNC,
			MessageType.NORMAL_MESSAGE_SYNC, MessageType.QUERY_SYNC, MessageType.QUERY_RESP,
			MessageType.ACK_REQ, MessageType.ACK_RESP, MessageType.BLOB, MessageType.BLOB_TAG,
			MessageType.FILE_TRANSFER, MessageType.FILE_REJECT_OR_ACCEPT_REQ,
			MessageType.FILE_PACKAGE, MessageType.FILE_CANCEL_SEND, MessageType.FILE_CANCEL_RECEIVE);

	/** Relayed unchanged to the other online members of the group named in the header. */
	private static final Set<MessageType> BROADCASTS = EnumSet.of(
			MessageType.REQ_OR_NOTIFY_BROADCAST, MessageType.REQ_OR_NOTIFY_BROADCAST_BLOB,
			MessageType.CONTACT_BROADCAST);

	private final Set<String> knownUsers = new LinkedHashSet<String>();

	private final Map<String, Channel> onlineUsers = new LinkedHashMap<String, Channel>();

	private final Map<String, ByteBuf> blobs = new ConcurrentHashMap<String, ByteBuf>();

	private final ChannelGroup channels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

	private EventLoopGroup group;

	private Channel serverChannel;

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4530;
		CommunicationServer server = new CommunicationServer();
		server.start(port);
		System.out.println("[server] listening on 127.0.0.1:" + port);
		server.serverChannel.closeFuture().sync();
	}

	public void start(int port) throws InterruptedException {
		group = new NioEventLoopGroup();
		ServerBootstrap bootstrap = new ServerBootstrap().group(group)
				.channel(NioServerSocketChannel.class)
				// unpooled heap buffers, netty's own defaults on Android, where the library runs
				.childOption(ChannelOption.ALLOCATOR, new UnpooledByteBufAllocator(false))
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel channel) {
						channels.add(channel);
						channel.pipeline().addLast(new LengthFieldBasedFrameDecoder(
								ByteOrder.LITTLE_ENDIAN, Integer.MAX_VALUE, 8, 4, 24, 0, false));
						channel.pipeline().addLast(new Connection());
					}
				});
		serverChannel = bootstrap.bind("127.0.0.1", port).sync().channel();
	}

	public void stop() {
		serverChannel.close().syncUninterruptibly();
		channels.close().syncUninterruptibly();
		group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
	}

	private class Connection extends ChannelInboundHandlerAdapter {

		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
			ByteBuf frame = ((ByteBuf) msg).order(ByteOrder.LITTLE_ENDIAN);
			try {
				Header header = new Header(MAX_LENGTH_OF_USER_ID);
				header.deserialize(frame);
				MessageType type = MessageType.getMessageTypeByCode(header.getMessageType());
				Channel channel = ctx.channel();
				if (type == MessageType.REQ_OR_RESP_LOGON) {
					logon(channel, header);
				} else if (channel.attr(USER).get() == null) {
					System.out.println("[server] dropped " + type + " before logon");
				} else if (BROADCASTS.contains(type)) {
					for (Channel member : othersOnline(header.getUserID())) {
						member.writeAndFlush(frame.retainedDuplicate().readerIndex(0));
					}
				} else if (Consts.SYSTEM_ID.equals(header.getDestUserID())) {
					serve(channel, type, header, frame);
				} else if (RELAYED.contains(type)) {
					Channel target = online(header.getDestUserID());
					if (target != null) {
						target.writeAndFlush(frame.retainedDuplicate().readerIndex(0));
					}
				} else {
					System.out.println("[server] not handled: " + type + " to " + header.getDestUserID());
				}
			} finally {
				ReferenceCountUtil.release(msg);
			}
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			super.channelInactive(ctx);
			String user = ctx.channel().attr(USER).get();
			boolean wentOffline;
			synchronized (CommunicationServer.this) {
				wentOffline = user != null && onlineUsers.remove(user, ctx.channel());
			}
			if (wentOffline) {
				System.out.println("[server] " + user + " went offline");
				notifyPresence(user, false);
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			System.out.println("[server] " + cause);
			ctx.close();
		}
	}

	private void logon(Channel channel, Header header) throws Exception {
		String user = header.getUserID();
		Channel older;
		synchronized (this) {
			knownUsers.add(user);
			older = onlineUsers.put(user, channel);
		}
		channel.attr(USER).set(user);
		System.out.println("[server] " + user + " logged on from " + channel.remoteAddress());
		// failure cause, group relation enabled, logon result 0, p2p, use as P2P server
		ByteBuf fields = BufferUtils.newBuffer();
		SerializeUtils.writeDataWithIntLen(fields, new byte[0]);
		fields.writeByte(0);
		fields.writeInt(0);
		fields.writeByte(0);
		fields.writeByte(0);
		send(channel, MessageType.REQ_OR_RESP_LOGON, header.getMessageID(), fields);
		if (older != null && older != channel) {
			send(older, MessageType.BE_FORCED_OUT_NOTIFY, 0, null);
		} else {
			notifyPresence(user, true);
		}
	}

	private void serve(Channel channel, MessageType type, Header header, ByteBuf body)
			throws Exception {
		String user = header.getUserID();
		int id = header.getMessageID();
		ByteBuf fields = BufferUtils.newBuffer();
		switch (type) {
		case REQ_OR_RESP_ONLINE_USERS:
			writeIds(fields, online());
			send(channel, type, id, fields);
			break;
		case REQ_OR_RESP_IF_USER_ONLINE:
			body.readInt();
			fields.writeByte(online(SerializeUtils.readStrIntLen(body)) != null ? 1 : 0);
			send(channel, type, id, fields);
			break;
		case REQ_OR_RESP_MY_IP:
			InetSocketAddress address = (InetSocketAddress) channel.remoteAddress();
			SerializeUtils.writeDataWithIntLen(fields, address.getAddress().getHostAddress().getBytes("utf-8"));
			fields.writeInt(address.getPort());
			send(channel, type, id, fields);
			break;
		case REQ_PING:
			send(channel, MessageType.RESP_PING_ACK, id, null);
			break;
		case REQ_HEART_BEAT:
			System.out.println("[server] heartbeat from " + user);
			break;
		case REQ_KICK_OUT:
			body.readInt();
			String kicked = SerializeUtils.readStrIntLen(body);
			Channel target = online(kicked);
			System.out.println("[server] " + user + " kicks out " + kicked);
			if (target != null) {
				// the kicked client closes its connection when it reads the notice
				send(target, MessageType.BE_KICKED_OUT_NOTIFY, 0, null);
			}
			break;
		case REQ_OR_RESP_FRIENDS:
		case REQ_RESP_CONTACT:
			body.readInt();
			boolean onlyOnline = body.readByte() == 1;
			List<String> others = new ArrayList<String>(onlyOnline ? online() : known());
			others.remove(user);
			writeIds(fields, others);
			send(channel, type, id, fields);
			break;
		case REQ_OR_RESP_GROUP_MEMBERS:
		case REQ_RESP_CONTACTMATE:
			List<String> onlineMembers = online();
			List<String> offlineMembers = known();
			offlineMembers.removeAll(onlineMembers);
			writeIds(fields, onlineMembers);
			writeIds(fields, offlineMembers);
			send(channel, type, id, fields);
			break;
		case QUERY_SYNC:
			CustomMessage question = new CustomMessage();
			question.deserialize(body);
			System.out.println("[server] query from " + user + ": " + new String(question.getContent(), "utf-8"));
			// the answer is the question, echoed back under its information type
			channel.writeAndFlush(new CustomMessage(MAX_LENGTH_OF_USER_ID, id, Consts.SYSTEM_ID, user,
					question.getInformationType(), question.getContent(), MessageType.QUERY_RESP).serialize());
			break;
		case NORMAL_MESSAGE_ASYNC:
		case NORMAL_MESSAGE_SYNC:
		case ACK_REQ:
			CustomMessage message = new CustomMessage();
			message.deserialize(body);
			received(type, user, message.getInformationType(), message.getContent());
			if (type == MessageType.ACK_REQ) {
				channel.writeAndFlush(new CustomAck(header).serialize());
			}
			break;
		case BLOB:
		case BLOB_TAG:
			BlobMessage fragment = new BlobMessage();
			fragment.deserialize(body);
			String key = user + "/" + fragment.getBlobID();
			ByteBuf blob = blobs.get(key);
			if (blob == null) {
				blob = BufferUtils.newBuffer();
				blobs.put(key, blob);
			}
			blob.writeBytes(fragment.getFragment());
			if (fragment.getIsLast() == 1) {
				blobs.remove(key);
				byte[] whole = new byte[blob.readableBytes()];
				blob.readBytes(whole);
				received(type, user, fragment.getInformationType(), whole);
			}
			break;
		default:
			System.out.println("[server] not handled: " + type + " from " + user);
			break;
		}
	}

	private static void received(MessageType type, String user, int informationType, byte[] content) {
		System.out.println("[server] " + type + " from " + user + ", information type "
				+ informationType + ", " + (content == null ? 0 : content.length) + " bytes");
	}

	/** Tells the other online users that user came online or went offline. */
	private void notifyPresence(String user, boolean connected) throws Exception {
		byte[] id = user.getBytes("utf-8");
		for (Channel other : othersOnline(user)) {
			ByteBuf contact = BufferUtils.newBuffer();
			SerializeUtils.writeDataWithIntLen(contact, id);
			send(other, connected ? MessageType.CONTACT_ONLINE : MessageType.CONTACT_OFFLINE, 0, contact);
			ByteBuf friend = BufferUtils.newBuffer();
			friend.writeByte(connected ? 1 : 0);
			SerializeUtils.writeDataWithIntLen(friend, id);
			send(other, MessageType.FRIEND_ONLINE_NOTIFY, 0, friend);
			ByteBuf member = BufferUtils.newBuffer();
			SerializeUtils.writeDataWithIntLen(member, id);
			send(other, connected ? MessageType.GROUP_MENBER_ONLINE_NOTIFY
					: MessageType.GROUP_MENBER_OFFLINE_NOTIFY, 0, member);
		}
	}

	/**
	 * Writes a header from the server to the channel's user, then the body: its length and the
	 * fields, or nothing when fields is null.
	 */
	private static void send(Channel channel, MessageType type, int messageId, ByteBuf fields)
			throws Exception {
		Header header = new Header(MAX_LENGTH_OF_USER_ID);
		header.setMessageType(type.getType());
		header.setMessageID(messageId);
		header.setUserID(Consts.SYSTEM_ID);
		header.setDestUserID(channel.attr(USER).get());
		ByteBuf body = BufferUtils.newBuffer();
		if (fields != null) {
			body.writeInt(fields.readableBytes());
			body.writeBytes(fields);
		}
		header.setMessageBodyLen(body.readableBytes());
		ByteBuf whole = header.serialize();
		whole.writeBytes(body);
		channel.writeAndFlush(whole);
	}

	private static void writeIds(ByteBuf fields, Collection<String> ids) throws Exception {
		fields.writeInt(ids.size());
		for (String id : ids) {
			SerializeUtils.writeDataWithIntLen(fields, id.getBytes("utf-8"));
		}
	}

	private synchronized Channel online(String user) {
		return onlineUsers.get(user);
	}

	private synchronized List<String> online() {
		return new ArrayList<String>(onlineUsers.keySet());
	}

	private synchronized List<String> known() {
		return new ArrayList<String>(knownUsers);
	}

	private synchronized List<Channel> othersOnline(String user) {
		List<Channel> others = new ArrayList<Channel>();
		for (Map.Entry<String, Channel> entry : onlineUsers.entrySet()) {
			if (!entry.getKey().equals(user)) {
				others.add(entry.getValue());
			}
		}
		return others;
	}
}
