/*
 * Tests the engine's connection lifecycle: a deliberate close, a push-out by a second logon with
 * the same ID, a kick-out, automatic relogon after the server restarts, and a first logon retried
 * after it found no server. listen gathers the engine events and the basic events into one queue
 * of short strings, and the tests wait on that queue with await.
 */
package com.mivetec.es.communicate.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivetec.es.communicate.framework.Basic.RapidEngineFactory;
import com.mivetec.es.communicate.proto.RespLogon;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EngineTest extends EngineTestBase {

	/**
	 * Feeds both listeners into one queue, so order between their events is kept. The relogon
	 * entry carries the logon result, so "relogon 0" marks the same success value that logon
	 * asserts.
	 */
	private static BlockingQueue<String> listen(IRapidPassiveEngine engine) {
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		engine.setEngineEventListener(new EngineEventListener() {
			public void connectionInterrupted() {
				events.add("interrupted");
			}

			public void connectionRebuildStart() {
				events.add("rebuild");
			}

			public void relogonCompleted(RespLogon resp) {
				events.add("relogon " + resp.getLogonResult());
			}

			public void messageReceived(String sourceUserID, int type, byte[] message, String tag) {
			}
		});
		engine.getBasicOutter().addBasicEventListener(new BasicEventListener() {
			public void beingPushedOut() {
				events.add("pushed out");
			}

			public void beingKickedOut() {
				events.add("kicked out");
			}
		});
		return events;
	}

	@Test
	public void closeLeavesTheEngineDisconnectedForGood() throws Exception {
		IRapidPassiveEngine engine = logon("aa01");
		BlockingQueue<String> events = listen(engine);
		assertTrue(engine.connected());
		assertEquals("aa01", engine.getCurrentUserID());

		engine.Close();

		assertFalse(engine.connected());
		// A close the caller asked for must raise no event at all, neither "interrupted" nor
		// "rebuild", within one second.
		assertNull(events.poll(1, TimeUnit.SECONDS));
		awaitServer("aa01 went offline");
	}

	@Test
	public void aSecondLogonPushesTheFirstOut() throws Exception {
		IRapidPassiveEngine first = logon("aa01");
		BlockingQueue<String> events = listen(first);
		// Logging on aa01 again should notify the first engine and close it, leaving only one
		// online user on the server.
		IRapidPassiveEngine second = logon("aa01");

		await(events, "pushed out");
		awaitClosed(first);
		assertTrue(second.connected());
		assertEquals(1, second.getBasicOutter().getAllOnlineUsers().size());
	}

	@Test
	public void kickOutReachesTheKickedUser() throws Exception {
		IRapidPassiveEngine kicked = logon("aa01");
		BlockingQueue<String> events = listen(kicked);
		IRapidPassiveEngine kicker = logon("bb01");

		// The kick comes from a different user, bb01, and the kicked engine is expected to be
		// notified and closed.
		kicker.getBasicOutter().kickOut("aa01");

		await(events, "kicked out");
		awaitClosed(kicked);
		awaitServer("aa01 went offline");
		assertFalse(kicker.getBasicOutter().isUserOnline("aa01"));
	}

	@Test
	public void theEngineLogsOnAgainWhenTheServerComesBack() throws Exception {
		IRapidPassiveEngine engine = logon("aa01");
		BlockingQueue<String> events = listen(engine);

		server.stop();
		await(events, "interrupted");
		assertFalse(engine.connected());
		// meanwhile no request gets an answer in time: the getters give nothing
		engine.setWaitResponseTimeoutInSecs(1);
		assertNull(engine.getBasicOutter().getMyIPE());
		assertNull(engine.getBasicOutter().getAllOnlineUsers());
		assertFalse(engine.getBasicOutter().isUserOnline("aa01"));
		assertNull(engine.getContactsOutter().getContacts());
		assertNull(engine.getContactsOutter().getAllOnlineContacts());
		assertNull(engine.getContactsOutter().getGroupMembers("g1"));
		assertNull(engine.getFriendsOutter().getAllOnlineFriends());
		assertNull(engine.getFriendsOutter().getFriends(null));
		assertNull(engine.getGroupOutter().getGroupMembers("g1"));
		server.start(PORT);

		// Waits up to thirty seconds, longer than await's ten. It polls once a second and skips
		// "rebuild" and any failed relogon until a relogon with result 0 arrives.
		long end = System.currentTimeMillis() + 30000;
		String event;
		do {
			event = events.poll(1, TimeUnit.SECONDS);
		} while (!"relogon 0".equals(event) && System.currentTimeMillis() < end);
		assertEquals("relogon 0", event);
		assertTrue(engine.connected());
		assertTrue(engine.getBasicOutter().isUserOnline("aa01"));
	}

	@Test
	public void aLogonThatFindsNoServerCanBeTriedAgain() throws Exception {
		server.stop();
		IRapidPassiveEngine engine = RapidEngineFactory.CreatePassiveEngine();
		// A logon that finds no server returns null instead of a response, and the same engine
		// object is then initialized again.
		assertNull(engine.initialize("aa01", "", "127.0.0.1", PORT, new Handler(),
				RuntimeEnvironment.getApplication()));
		assertFalse(engine.connected());

		server.start(PORT);
		assertEquals(0, engine.initialize("aa01", "", "127.0.0.1", PORT, new Handler(),
				RuntimeEnvironment.getApplication()).getLogonResult());
		assertTrue(engine.getBasicOutter().isUserOnline("aa01"));
		// This engine was not created through logon, so it is not in the list that stopAll closes.
		engine.Close();
	}
}
