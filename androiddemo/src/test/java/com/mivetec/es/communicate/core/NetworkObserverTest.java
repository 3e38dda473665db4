/*
 * Checks that connectivity broadcasts reach the NetworkObserver's listener. A broadcast flagged as
 * having no connectivity reports false, and a plain one reports true. The main looper is idled so
 * that the receiver runs, and destory is called in finally so that the singleton's registration
 * does not outlast the test.
 */
package com.mivetec.es.communicate.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkObserverTest {

	@Test
	public void connectivityBroadcastsReachTheListener() {
		Application app = RuntimeEnvironment.getApplication();
		// init binds the singleton to the test application and returns the same observer.
		NetworkObserver observer = NetworkObserver.getInstance().init(app);
		final List<Boolean> states = new ArrayList<Boolean>();
		observer.setOnNetworkStatesChangeListener(new NetworkObserver.OnNetworkStatesChangeListener() {
			public void onNetworkStatesChange(boolean isNetworkAvailable) {
				states.add(isNetworkAvailable);
			}
		});
		try {
			assertTrue(observer.isNetworkConnected());
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
					.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			// The states arrive in broadcast order: first the broadcast with no connectivity, then
			// the plain one.
			assertEquals(Arrays.asList(false, true), states);
		} finally {
			observer.destory();
		}
	}
}
