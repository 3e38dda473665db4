package com.mivetec.es.androiddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mivetec.es.stubs.CommunicationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogonActivityTest {
	private CommunicationServer server = new CommunicationServer();

	@Before
	public void startServer() throws Exception {
		server.start(4530);
	}

	@After
	public void stopServer() {
		ChatApplication app = (ChatApplication) org.robolectric.RuntimeEnvironment.getApplication();
		if (app.getEngine() != null) app.getEngine().Close();
		server.stop();
	}

	@Test
	public void logonOpensUserList() throws Exception {
		LogonActivity activity = Robolectric.setupActivity(LogonActivity.class);
		((EditText) activity.findViewById(R.id.nickText)).setText("bb01");
		assertEquals("127.0.0.1", ((EditText) activity.findViewById(R.id.ipaddrText)).getText().toString());
		activity.findViewById(R.id.logonConfirmBtn).performClick();
		Intent next = null;
		long end = System.currentTimeMillis() + 10000;
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(ShadowToast.getTextOfLatestToast(), next);
		assertEquals(UserListActivity.class.getName(), next.getComponent().getClassName());
	}
}
