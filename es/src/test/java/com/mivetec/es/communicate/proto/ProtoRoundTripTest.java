/*
 * Round-trip tests for the wire format. Each one serializes a message, reads it back through
 * Header and the body class, and checks that the fields survive. One test passes bodies through a
 * pooled direct buffer rather than a heap array. One expects a user ID too long for the header to
 * fail.
 */
package com.mivetec.es.communicate.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mivetec.es.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.utils.BufferUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;

import java.nio.ByteOrder;

import org.junit.Test;

public class ProtoRoundTripTest {

	@Test
	public void customMessageGoesThroughHeaderAndBodyAndBack() throws Exception {
		byte[] content = "你好，aa01".getBytes("utf-8");
		CustomMessage sent = new CustomMessage((byte) 11, 42, "bb02", "aa01", 7, content, MessageType.QUERY_SYNC);
		ByteBuf wire = sent.serialize();
		// Copying out drains wire, so the test reads only from the fresh wrapped buffer.
		byte[] bytes = new byte[wire.readableBytes()];
		wire.readBytes(bytes);

		ByteBuf in = BufferUtils.wrappedBuffer(bytes);
		Header header = new Header((byte) 11);
		header.deserialize(in);
		assertEquals(36, header.getMessageHeaderLength());
		// Header and body together fill the frame exactly, with no trailing bytes.
		assertEquals(36 + header.getMessageBodyLen(), bytes.length);
		// the frame decoder reads the body length little-endian at offset 8
		assertEquals(header.getMessageBodyLen(), bytes[8] & 0xff);
		assertEquals(MessageType.QUERY_SYNC.getType(), header.getMessageType());
		assertEquals(42, header.getMessageID());
		assertEquals("bb02", header.getUserID());
		assertEquals("aa01", header.getDestUserID());

		// The header has already been read from in, so the body is read from the next byte onward.
		CustomMessage received = new CustomMessage();
		received.deserialize(in);
		assertArrayEquals(content, received.getContent());
		assertEquals(7, received.getInformationType());
		// The body reader must consume everything after the header, no more and no less.
		assertEquals(0, in.readableBytes());
	}

	@Test
	public void binaryInformationMakesACustomMessage() throws Exception {
		byte[] content = "answer".getBytes("utf-8");
		byte[] information = new BinaryInformation(content, 5).serialize();
		// The body length is expected to be the content length plus 8 fixed bytes.
		assertEquals(8 + content.length, new BinaryInformation(information).getBodyLen());

		CustomMessage message = new CustomMessage(information);
		assertArrayEquals(content, message.getContent());
		assertEquals(5, message.getInformationType());
	}

	@Test
	public void bodiesAreReadFromADirectBuffer() throws Exception {
		byte[] content = "fragment".getBytes("utf-8");
		BlobMessage blob = new BlobMessage();
		blob.deserialize(direct(new BlobMessage((byte) 11, 1, "aa01", "bb01", 3, 7, content, 0, true)));
		assertArrayEquals(content, blob.getFragment());

		GroupMessage group = new GroupMessage();
		group.deserialize(direct(new GroupMessage((byte) 11, 2, "aa01", ActionTypeOnChannelIsBusy.CONTINUE,
				content, "g1", 3)));
		assertArrayEquals(content, group.getContent());
		assertEquals("g1", group.getGroupID());
	}

	/** The record's body in a pooled direct buffer, as netty gives frames on a JVM. */
	private static ByteBuf direct(ReqRecord record) throws Exception {
		ByteBuf whole = record.serialize();
		// The serialized bytes are copied into a little-endian direct buffer. Reading the header
		// off it leaves the reader index at the start of the body, which is where the callers'
		// deserialize begins.
		ByteBuf frame = new PooledByteBufAllocator(true).directBuffer().order(ByteOrder.LITTLE_ENDIAN).writeBytes(whole);
		new Header((byte) 11).deserialize(frame);
		return frame;
	}

	@Test(expected = Exception.class)
	public void aUserIdLongerThanTheHeaderAllowsIsRefused() throws Exception {
		// "a-very-long-id" has 14 characters against a maximum of 11. Any Exception satisfies the
		// test, whether it comes from construction or from serialize.
		new CustomMessage((byte) 11, 1, "a-very-long-id", "_0", 0, new byte[0]).serialize();
	}
}
