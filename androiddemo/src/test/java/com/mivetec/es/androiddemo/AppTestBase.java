package com.mivetec.es.androiddemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mivetec.es.communicate.framework.EngineTestBase;
import com.mivetec.es.communicate.framework.IRapidPassiveEngine;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app in its host, against the server stand-in; peers are plain engines.
 */
public abstract class AppTestBase extends EngineTestBase {

	protected static ChatApplication app() {
		return (ChatApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void closeTheAppsEngine() {
		IRapidPassiveEngine engine = app().getEngine();
		if (engine != null && engine.connected()) {
			engine.Close();
		}
	}

	/**
	 * Runs the main looper, a frame at a time so that views are laid out, until the condition
	 * holds; fails after ten seconds.
	 */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(ShadowToast.getTextOfLatestToast(), condition.call());
	}

	protected static void awaitToast(final String text) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Types the nickname on the logon screen and presses the button, as a user does. */
	protected static LogonActivity typeAndLogOn(String nick) {
		LogonActivity logon = Robolectric.setupActivity(LogonActivity.class);
		((EditText) logon.findViewById(R.id.nickText)).setText(nick);
		logon.findViewById(R.id.logonConfirmBtn).performClick();
		return logon;
	}

	/** Logs on through the logon screen; returns the intent of the screen it opens. */
	protected static Intent logOnAs(String nick) throws Exception {
		final LogonActivity logon = typeAndLogOn(nick);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(logon).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(logon).getNextStartedActivity();
	}
}
