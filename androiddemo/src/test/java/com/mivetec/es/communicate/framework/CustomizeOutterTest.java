/*
 * Tests the custom-information calls of a logged-on engine against the server that EngineTestBase
 * starts: plain sends, acknowledged sends, queries, blobs cut into fragments, and tagged messages.
 * Each test logs on aa01 as the sender and bb01 as the peer. Delivery to the peer is checked
 * through the peer Handler's queue, whose entries read "sender type text". Delivery to the server
 * is checked through a line the server prints, which awaitServer searches for.
 */
package com.mivetec.es.communicate.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mivetec.es.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.es.communicate.proto.RespLogon;

import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CustomizeOutterTest extends EngineTestBase {

	@Test
	public void informationReachesTheServerAndThePeer() throws Exception {
		ICustomizeOutter custom = logon("aa01").getCustomizeOutter();
		Handler peer = new Handler();
		logon("bb01", peer);

		// With no target the information goes to the server, and the test expects the server to
		// print the type, the sender, information type 5 and 3 bytes, the length of "abc".
		custom.send(5, "abc".getBytes());
		awaitServer("NORMAL_MESSAGE_ASYNC from aa01, information type 5, 3 bytes");
		custom.send("bb01", 6, "to bb01".getBytes());
		await(peer.received, "aa01 6 to bb01");
		// With CONTINUE here and DISCARD below as the busy action, the peer is still expected to
		// receive each message.
		custom.send("bb01", 7, "continue".getBytes(), true, ActionTypeOnChannelIsBusy.CONTINUE);
		await(peer.received, "aa01 7 continue");
		custom.send("bb01", 8, "discard".getBytes(), true, ActionTypeOnChannelIsBusy.DISCARD);
		await(peer.received, "aa01 8 discard");
	}

	@Test
	public void sendCertainlyReturnsOnceAcknowledged() throws Exception {
		IRapidPassiveEngine engine = logon("aa01");
		Handler peer = new Handler();
		logon("bb01", peer);
		// Limits the wait for a response to five seconds before the acknowledged sends below.
		engine.setWaitResponseTimeoutInSecs(5);

		engine.getCustomizeOutter().sendCertainly("bb01", 9, "sure".getBytes());
		await(peer.received, "aa01 9 sure");
		// With the target "_0" the test expects the server, not a peer, to record the ACK_REQ
		// carrying 4 bytes, the length of "sure".
		engine.getCustomizeOutter().sendCertainly("_0", 9, "sure".getBytes());
		awaitServer("ACK_REQ from aa01, information type 9, 4 bytes");
	}

	@Test
	public void queriesReturnTheAnswer() throws Exception {
		ICustomizeOutter custom = logon("aa01").getCustomizeOutter();
		logon("bb01");

		// The server is expected to echo the question. bb01's default Handler answers with "answer
		// to " plus the question, wrapped in a BinaryInformation, and the caller gets back only
		// that text.
		assertEquals("question", new String(custom.query(10, "question".getBytes())));
		assertEquals("answer to question", new String(custom.query("bb01", 10, "question".getBytes())));
	}

	@Test
	public void aBlobArrivesWhole() throws Exception {
		ICustomizeOutter custom = logon("aa01").getCustomizeOutter();
		Handler peer = new Handler();
		logon("bb01", peer);
		// The fixed seed 1 makes the 5000 bytes the same on every run.
		byte[] blob = new byte[5000];
		new Random(1).nextBytes(blob);

		custom.sendBlob("bb01", 11, blob, 1024);
		// The peer must get one block equal to the whole blob, not its 1024-byte pieces.
		assertArrayEquals(blob, peer.blocks.poll(10, TimeUnit.SECONDS));
		// A null target sends the blob to the server, which is expected to report the full 5000
		// bytes.
		custom.sendBlob(null, 12, blob, 1024);
		awaitServer("BLOB from aa01, information type 12, 5000 bytes");
	}

	@Test
	public void aTaggedMessageReachesThePeersEventListener() throws Exception {
		IRapidPassiveEngine engine = logon("aa01");
		IRapidPassiveEngine peer = logon("bb01");
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		peer.setEngineEventListener(new EngineEventListener() {
			public void connectionInterrupted() {
			}

			public void connectionRebuildStart() {
			}

			public void relogonCompleted(RespLogon resp) {
			}

			public void messageReceived(String sourceUserID, int type, byte[] message, String tag) {
				events.add(sourceUserID + " " + type + " " + new String(message) + " " + tag);
			}
		});

		engine.sendMessage("bb01", 13, "tagged".getBytes(), "t1");
		await(events, "aa01 13 tagged t1");
		engine.sendMessage("bb01", 13, "untagged".getBytes(), null);
		// The expected line ends in a space, so the null tag must reach the listener as an empty
		// string; a null would print as "null".
		await(events, "aa01 13 untagged ");
		engine.sendMessage("bb01", 13, new byte[3000], "t2", 1024, new ResultHandler() {
			public void onResult(boolean succeed, Object tag) {
				events.add("result " + succeed + " " + tag);
			}
		}, "state");
		// await throws away every event it polls before its match, so this order requires the
		// result event to be queued before the 3000-byte message.
		await(events, "result true state");
		await(events, "aa01 13 " + new String(new byte[3000]) + " t2");
	}
}
