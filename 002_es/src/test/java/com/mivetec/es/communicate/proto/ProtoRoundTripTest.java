package com.mivetec.es.communicate.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

import org.junit.Test;

public class ProtoRoundTripTest {

	@Test
	public void customMessageGoesThroughHeaderAndBodyAndBack() throws Exception {
		byte[] content = "你好，aa01".getBytes("utf-8");
		CustomMessage sent = new CustomMessage((byte) 11, 42, "bb02", "aa01", 7, content, MessageType.QUERY_SYNC);
		ByteBuf wire = sent.serialize();
		byte[] bytes = new byte[wire.readableBytes()];
		wire.readBytes(bytes);

		ByteBuf in = BufferUtils.wrappedBuffer(bytes);
		Header header = new Header((byte) 11);
		header.deserialize(in);
		assertEquals(36, header.getMessageHeaderLength());
		assertEquals(36 + header.getMessageBodyLen(), bytes.length);
		// the frame decoder reads the body length little-endian at offset 8
		assertEquals(header.getMessageBodyLen(), bytes[8] & 0xff);
		assertEquals(MessageType.QUERY_SYNC.getType(), header.getMessageType());
		assertEquals(42, header.getMessageID());
		assertEquals("bb02", header.getUserID());
		assertEquals("aa01", header.getDestUserID());

		CustomMessage received = new CustomMessage();
		received.deserialize(in);
		assertArrayEquals(content, received.getContent());
		assertEquals(7, received.getInformationType());
		assertEquals(0, in.readableBytes());
	}

	@Test(expected = Exception.class)
	public void aUserIdLongerThanTheHeaderAllowsIsRefused() throws Exception {
		new CustomMessage((byte) 11, 1, "a-very-long-id", "_0", 0, new byte[0]).serialize();
	}
}
