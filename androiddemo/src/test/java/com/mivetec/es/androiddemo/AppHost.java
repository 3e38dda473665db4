package com.mivetec.es.androiddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, against the server stand-in already running on
 * 127.0.0.1:4530 (see README.md): types the nickname (-Dnick, bb01 if not given) on the logon
 * screen, presses the button, opens the user list it leads to, and shows what the app shows for
 * -Dseconds more (10 if not given). Not part of the test run; started by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	private int toastsShown;

	@Test
	public void run() throws Exception {
		String nick = System.getProperty("nick", "bb01");
		LogonActivity logon = Robolectric.setupActivity(LogonActivity.class);
		((EditText) logon.findViewById(R.id.nickText)).setText(nick);
		System.out.println("[app] logon: " + nick + " to "
				+ ((EditText) logon.findViewById(R.id.ipaddrText)).getText());
		logon.findViewById(R.id.logonConfirmBtn).performClick();
		Intent next = null;
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end;) {
			run(20);
			next = shadowOf(logon).getNextStartedActivity();
		}
		assertNotNull("the logon screen opened nothing", next);
		assertEquals(UserListActivity.class.getName(), next.getComponent().getClassName());

		UserListActivity users = Robolectric.buildActivity(UserListActivity.class, next).setup().get();
		System.out.println("[app] user list: [" + UserListActivityTest.rows(users.getListAdapter()) + "]");
		run(1000L * Integer.parseInt(System.getProperty("seconds", "10")));
		System.out.println("[app] user list: [" + UserListActivityTest.rows(users.getListAdapter()) + "]");
		((ChatApplication) users.getApplication()).getEngine().Close();
	}

	/** Runs the app's main looper for the given time, printing the toasts it shows. */
	private void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (ShadowToast.shownToastCount() > toastsShown) {
				toastsShown = ShadowToast.shownToastCount();
				System.out.println("[app] toast: " + ShadowToast.getTextOfLatestToast());
			}
		} while (System.currentTimeMillis() < end);
	}
}
