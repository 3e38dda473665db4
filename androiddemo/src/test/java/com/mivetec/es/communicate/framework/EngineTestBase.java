/*
 * Sets up the engine tests. Before each test it starts CommunicationServer on PORT and sends
 * System.out into a buffer, so awaitServer can search the server's printed lines. After each test
 * it closes every engine still connected and restores System.out. logon creates, registers and
 * logs on engines. await, awaitClosed and awaitServer poll for up to ten seconds each, then fail.
 */
package com.mivetec.es.communicate.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivetec.es.communicate.core.Configuration;
import com.mivetec.es.communicate.framework.Basic.RapidEngineFactory;
import com.mivetec.es.communicate.proto.BinaryInformation;
import com.mivetec.es.stubs.CommunicationServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Engines logged on to the server stand-in, started in this JVM; each test's engines are closed
 * and the server stopped after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase {

	protected static final int PORT = 4530;

	protected final CommunicationServer server = new CommunicationServer();

	/**
	 * Every engine made by logon, so that stopAll can close the ones still connected.
	 */
	private final List<IRapidPassiveEngine> engines = new ArrayList<IRapidPassiveEngine>();

	/**
	 * Grows for the whole test and is never cleared. JUnit builds a new instance for each test
	 * method, so one test's output never reaches another.
	 */
	private final ByteArrayOutputStream serverOutput = new ByteArrayOutputStream();

	private PrintStream console;

	@Before
	public void startServer() throws Exception {
		// Keeps the real console, both to echo lines to it and to restore it afterwards.
		console = System.out;
		// Written as UTF-8 with autoflush, matching the UTF-8 decoding in awaitServer.
		System.setOut(new PrintStream(serverOutput, true, "utf-8") {
			// Only println(String) is echoed to the console; other print calls end up in the
			// buffer only.
			@Override
			public void println(String line) {
				super.println(line);
				console.println(line);
			}
		});
		server.start(PORT);
	}

	@After
	public void stopAll() {
		// The finally block stops the server and restores System.out even if closing an engine
		// throws, so the next test can bind the port again.
		try {
			for (IRapidPassiveEngine engine : engines) {
				// Engines that were already closed, whether pushed out, kicked out or closed by
				// the test, are skipped.
				if (engine.connected()) {
					engine.Close();
				}
			}
		} finally {
			server.stop();
			System.setOut(console);
		}
	}

	/** What a caller hands the engine: it keeps what arrives and answers queries. */
	public static class Handler implements ICustomizeHandler {
		/**
		 * One text entry per information ("sender type text") or per query ("query sender type
		 * text").
		 */
		public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		/**
		 * The raw bytes of each information, for checks on exact content such as a blob.
		 */
		public final BlockingQueue<byte[]> blocks = new LinkedBlockingQueue<byte[]>();
		/**
		 * Starts out pointing at the local server on PORT; the engine may replace it through
		 * setUserConfiguration.
		 */
		private Configuration configuration = new Configuration("127.0.0.1", PORT);

		@Override
		public void handleInformation(String sender, int type, byte[] block) {
			received.add(sender + " " + type + " " + new String(block));
			blocks.add(block);
		}

		@Override
		public byte[] handleQuery(String sender, int type, byte[] block) {
			received.add("query " + sender + " " + type + " " + new String(block));
			// The answer is serialized inside a BinaryInformation of the same type; the querying
			// side gets back "answer to " followed by the question.
			return new BinaryInformation(("answer to " + new String(block)).getBytes(), type).serialize();
		}

		@Override
		public Configuration getUserConfiguration() {
			return configuration;
		}

		@Override
		public void setUserConfiguration(Configuration configuration) {
			this.configuration = configuration;
		}
	}

	protected IRapidPassiveEngine logon(String userID) {
		return logon(userID, new Handler());
	}

	protected IRapidPassiveEngine logon(String userID, Handler handler) {
		IRapidPassiveEngine engine = RapidEngineFactory.CreatePassiveEngine();
		// Registered before initialize, so an engine whose logon assertion fails is still closed
		// after the test.
		engines.add(engine);
		assertEquals(0, engine.initialize(userID, "", "127.0.0.1", PORT, handler,
				RuntimeEnvironment.getApplication()).getLogonResult());
		return engine;
	}

	/** Takes events until the expected one arrives; fails after ten seconds. */
	protected static void await(BlockingQueue<String> events, String expected) throws InterruptedException {
		List<String> seen = new ArrayList<String>();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			String event = events.poll(100, TimeUnit.MILLISECONDS);
			if (expected.equals(event)) {
				return;
			}
			if (event != null) {
				seen.add(event);
			}
		}
		throw new AssertionError("no " + expected + " among " + seen);
	}

	/** Waits until the engine has closed itself. */
	protected static void awaitClosed(IRapidPassiveEngine engine) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (engine.connected() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse(engine.connected());
	}

	/** Waits until the server has printed the line. */
	protected void awaitServer(String line) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Searches everything printed so far, so a line printed earlier in the same test also
		// counts.
		while (!serverOutput.toString("utf-8").contains(line) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// On failure the whole server output becomes the assertion message.
		assertTrue(serverOutput.toString("utf-8"), serverOutput.toString("utf-8").contains(line));
	}
}
