/*
 * Checks the basic outter of a logged-on engine. It covers this user's address as the server sees
 * it, the online users, pings to the server, to a peer and to an absent user, and the heartbeat.
 */
package com.mivetec.es.communicate.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.mivetec.es.communicate.framework.model.AgileIPE;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class BasicOutterTest extends EngineTestBase {

	@Test
	public void theServerAnswersAboutUsersAndAddresses() throws Exception {
		IBasicOutter basic = logon("aa01").getBasicOutter();
		logon("bb01");

		AgileIPE ipe = basic.getMyIPE();
		assertEquals("127.0.0.1", ipe.getIp());
		// The port is the client's own local port, so it is never the server's port.
		assertTrue(ipe.getPort() > 0 && ipe.getPort() != PORT);
		// The server logs the same address and port that getMyIPE returns.
		awaitServer("aa01 logged on from /127.0.0.1:" + ipe.getPort());
		assertEquals(new HashSet<String>(Arrays.asList("aa01", "bb01")),
				new HashSet<String>(basic.getAllOnlineUsers()));
		assertTrue(basic.isUserOnline("bb01"));
		assertFalse(basic.isUserOnline("cc01"));
	}

	@Test
	public void pingAnswersInMillisecondsOrMinusOne() throws Exception {
		IRapidPassiveEngine engine = logon("aa01");
		logon("bb01");
		IBasicOutter basic = engine.getBasicOutter();

		// Pings to the server and to an online peer return a time; with a one-second wait, a ping
		// to absent cc01 returns -1.
		assertNotEquals(-1, basic.ping());
		assertNotEquals(-1, basic.ping("bb01"));
		engine.setWaitResponseTimeoutInSecs(1);
		assertEquals(-1, basic.ping("cc01"));
	}

	@Test
	public void aHeartbeatReachesTheServer() throws Exception {
		logon("aa01").getBasicOutter().sendHeartBeatMessage();
		awaitServer("heartbeat from aa01");
	}
}
