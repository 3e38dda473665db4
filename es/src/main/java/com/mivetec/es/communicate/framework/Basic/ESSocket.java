/*
 * Owns one Netty client connection to the configured host and port, does the logon handshake on it
 * and then carries packets both ways. connect() opens the channel, and channelActive sends
 * ReqLogon. MessageHandler decodes the first reply and hands it to connect() through a one-slot
 * queue. After logon, inbound frames go to the dispatch thread, while run() writes the packets it
 * takes from that thread. The status field is shared by callers, the Netty event loop and the
 * reconnect thread. It decides how each inbound frame and each channel loss is treated, and a lost
 * logged-on channel starts reconnect().
 */
package com.mivetec.es.communicate.framework.Basic;

import com.mivetec.es.communicate.core.Configuration;
import com.mivetec.es.communicate.framework.OnActionListener;
import com.mivetec.es.communicate.proto.Header;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.proto.ReqLogon;
import com.mivetec.es.communicate.proto.RespLogon;
import com.mivetec.es.communicate.utils.CommonUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.nio.ByteOrder;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

class ESSocket extends Thread {
	Logger logger = Logger.getLogger(ESSocket.class);
	private EventLoopGroup eventLoopGroup;
	private Bootstrap bootstrap;
	private boolean running = true;
	private String password;
	private RespLogon logonResp;
	Configuration config;
	private PacketDispatchThread msgBus;
	/**
	 * Capacity 1 means it holds at most one logon reply, and offer() drops any extra.
	 */
	private BlockingQueue<RespLogon> respQueue = new ArrayBlockingQueue<RespLogon>(1);

	public final void setPassword(String password) {
		this.password = password;
	}

	public final RespLogon getLogonResp() {
		return logonResp;
	}

	public ESSocket(Configuration config, PacketDispatchThread msgBus) {
		this.config = config;
		this.msgBus = msgBus;
		this.setName("ESSocket" + super.getName());
		eventLoopGroup = new NioEventLoopGroup();
		bootstrap = new Bootstrap();
		bootstrap.group(eventLoopGroup);
		bootstrap.channel(NioSocketChannel.class);
		bootstrap.option(ChannelOption.SO_KEEPALIVE, true);

		bootstrap.handler(new ChannelInitializer<SocketChannel>() {

			@Override
			protected final void initChannel(SocketChannel socketChannel)
					throws Exception {
				ChannelPipeline pipeline = socketChannel.pipeline();
				// The shift applies to the length minus 11. A maximum user id length of 11 gives
				// an adjustment of 36 + 0 - 12 = 24, and 15 gives 36 + 8 - 12 = 32.
				Header packetHeader = new Header(config
						.getMaxLengthOfUserId());
				// 4-byte little-endian length field at offset 8; the adjustment depends on the user id length
				LengthFieldBasedFrameDecoder decoder = new LengthFieldBasedFrameDecoder(
						ByteOrder.LITTLE_ENDIAN, Integer.MAX_VALUE, 8, 4,
						36 + (packetHeader.getMaxLengthOfUserID() - 11 << 1) - 12, 0,
						false);
				// Frames reach MessageHandler whole. Because no bytes are stripped, the header is
				// still there to be deserialized first.
				pipeline.addLast("chartDecoder", decoder);
				pipeline.addLast("messageHandler", new MessageHandler());
			}
		});

	}
	// 0 = closed, 1 = logged on, 2 = waiting to reconnect, 3 = connecting
	private int status;
	private Channel channel;
	private Object statusLock = new Object();
	public final int getStatus() {
		// Callers, the Netty event loop and the reconnect thread all read and write status, so
		// access goes through statusLock.
		synchronized(statusLock)
		{
			return status;
		}
	}
	public final void setStatus(int status) {
		synchronized(statusLock)
		{
			this.status = status;
		}
	}

	public void run() {
		// close() clears running and interrupts the thread, which ends this loop.
		while (this.running) {
			Packet packet = null;
			if ((packet = this.msgBus.takePacket()) != null) {
				try {
					// channel is assigned only by a successful connect(). An exception from the
					// write is printed, and the loop moves on to the next packet.
					ChannelFuture channelFuture = this.channel
							.writeAndFlush(packet.getRequest().serialize());
					// The packet's own listener, if it has one, learns when this write completes.
					if (packet.channelFutureListener != null) {
						channelFuture.addListener(packet.channelFutureListener);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	/**
	 * Returns the logon reply, or null if none came within 5 s. A logon result of 0 is what this
	 * code treats as success.
	 */
	public final RespLogon connect() throws InterruptedException {
		this.running=true;
		this.setStatus(3);
		// a reply to an earlier attempt that came after its wait is not this attempt's answer
		this.respQueue.clear();
		ChannelFuture channelFuture = bootstrap.connect(this.config.getHost(),
				this.config.getPort());
		// MessageHandler.channelRead puts the reply here from the Netty event loop.
		RespLogon resp = this.respQueue.poll(5, TimeUnit.SECONDS);
		if (resp != null && resp.getLogonResult() == 0) {
			this.setStatus(1);
			// Only a logged-on channel is kept for run() to write to.
			this.channel= channelFuture.channel();
		} else {
			// On a timeout or a non-zero result the channel is closed. channelInactive then sees
			// status 3 and does not reconnect.
			channelFuture.channel().close();
		}
		return resp;
	}
	public final void close() {
		// leave the connected state first, so that closing the channel does not reconnect
		this.setStatus(0);
		this.running=false;
		this.eventLoopGroup.shutdownGracefully();
		try {
			// no channel yet when no logon has succeeded
			if (this.channel != null)
				this.channel.close();
			this.interrupt();
			// Waits for run() to leave its loop after running was cleared.
			this.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			logger.error("close ESSock:" + e.getMessage());
		}
	}
	public final boolean isConnected() {
		// Only status 1 counts as connected, so 2 (waiting) and 3 (connecting) return false.
		if (this.status == 1) {
			return true;
		}
		return false;
	}

	/**
	 * The retry loop runs on its own thread because connect() waits up to 5 s for a reply that
	 * must arrive on the Netty event loop.
	 */
	public final void reconnect() {
		this.setStatus(2);
		this.msgBus.onAction(OnActionListener.ACTION_DISCONNECTION);
		Thread thread = new Thread(new Runnable() {
			private Random random = new Random();

			@Override
			public final void run() {
				do {
					ESSocket.this.setStatus(3);
					// nextInt(6) + 1 ranges from 1 to 6, which gives a wait of 1000 to 6000 ms
					// before each attempt.
					int waitSeconds = this.random.nextInt(6) + 1;
					try {
						Thread.sleep(1000 * waitSeconds);
					} catch (Exception ex) {
					}
					try {
						ESSocket.this.msgBus
								.onAction(OnActionListener.ACTION_RECONNECTION);
						// The latest attempt's reply is stored for getLogonResp(). A null reply, a
						// non-zero result or an exception keeps the loop going.
						ESSocket.this.logonResp = ESSocket.this.connect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (ESSocket.this.logonResp == null
						|| ESSocket.this.logonResp.getLogonResult() != 0);
				ESSocket.this.msgBus
						.onAction(OnActionListener.ACTION_RECONNECT_COMPLETED);
			}
		});
		thread.start();
	}
	public class MessageHandler extends ChannelInboundHandlerAdapter {

		public void channelRead(ChannelHandlerContext ctx, Object msg)
				throws Exception {
			// The buffer is read as little-endian to match the frame decoder's byte order.
			ByteBuf byteBuf = ((ByteBuf) msg).order(ByteOrder.LITTLE_ENDIAN);
			if (isConnected()) {
				// Once logged on, every frame goes to the dispatch thread.
				msgBus.enqueueReceived(byteBuf);
			} else if (getStatus() != 0) {
				// while connecting, what arrives is the logon response; a closed socket drops it
				RespLogon resp = new RespLogon();
				try {
					Header header = new Header(
							config.getMaxLengthOfUserId());
					header.deserialize(byteBuf);
					// The logon body follows the header in the same frame.
					resp.deserialize(byteBuf);
				} catch (Exception ex) {
					ex.printStackTrace();
					// On a decode failure the channel is closed, and the reply object is still
					// offered below in whatever state decoding left it.
					ctx.channel().close();
					logger.error(ex.getMessage());
				}
				// a reply that comes when nobody waits any more must not block the event loop
				respQueue.offer(resp);
			}
		}

		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
				throws Exception {
			super.exceptionCaught(ctx, cause);
			logger.error("exceptionCaught" + cause.getMessage());
			ctx.channel().close();
			// Reconnecting only from status 1 keeps a failed logon or close() from retrying.
			// Because reconnect() leaves status 1 at once, a later event on the same channel does
			// not start a second retry loop.
			if (isConnected()) {
				reconnect();
			}
		}

		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			super.channelInactive(ctx);
			logger.error("channel disconnect");
			ctx.channel().close();
			if (isConnected()) {
				reconnect();
			}
		}

		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			super.channelActive(ctx);
			logger.info("channel connect");
			// Logon is sent only while not logged on, and sync() blocks until the write finishes.
			// setPassword must be called before connect() so the right password goes out.
			if (!isConnected()) {
				ctx.writeAndFlush(new ReqLogon(
						config.getMaxLengthOfUserId(),
						CommonUtils.generateMessageId(),
						config.getCurrentUserId(), "FreeUser",
						config.getSystemToken(),
						password).serialize()).sync();
			}
		}
	}
}
