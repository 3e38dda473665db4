package com.mivetec.es.androiddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogonActivityTest extends AppTestBase {

	@Test
	public void logonOpensTheUserList() throws Exception {
		LogonActivity logon = Robolectric.setupActivity(LogonActivity.class);
		assertEquals("127.0.0.1", ((EditText) logon.findViewById(R.id.ipaddrText)).getText().toString());

		assertEquals(UserListActivity.class.getName(), logOnAs("bb01").getComponent().getClassName());
		// The server log must show the logon as well.
		assertTrue(app().getEngine().connected());
		assertEquals("bb01", app().getEngine().getCurrentUserID());
		awaitServer("bb01 logged on");
	}

	@Test
	public void anEmptyNicknameOrAnUnreachableServerIsRefused() throws Exception {
		LogonActivity logon = typeAndLogOn("");
		awaitToast("请输入用户名");

		// With the server stopped, logging on opens no screen and leaves no engine behind.
		server.stop();
		logon = typeAndLogOn("bb01");
		awaitToast("无法连接服务器");
		assertNull(shadowOf(logon).getNextStartedActivity());
		assertNull(app().getEngine());
		// The server is restarted on the same port so that later tests can log on.
		server.start(PORT);
	}
}
