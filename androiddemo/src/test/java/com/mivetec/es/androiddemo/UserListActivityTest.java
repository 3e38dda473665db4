/*
 * Checks the user list screen as bb01: that its rows follow peers coming online and going offline,
 * and what each menu item sends or shows. The menu constants follow the menu's order, starting at
 * Menu.FIRST. Peers are engines logged on directly, and their listeners and handler queues record
 * what arrives from the app.
 */
package com.mivetec.es.androiddemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.ListAdapter;

import com.mivetec.es.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.es.communicate.framework.BasicEventListener;
import com.mivetec.es.communicate.framework.ContactsEventListener;
import com.mivetec.es.communicate.framework.FriendEventListener;
import com.mivetec.es.communicate.framework.IRapidPassiveEngine;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserListActivityTest extends AppTestBase {

	/** The menu items, in the order of the menu. */
	private static final int SYN = Menu.FIRST, BLOB = Menu.FIRST + 1, KICK = Menu.FIRST + 2,
			CLIENT_BLOB = Menu.FIRST + 3, CLIENT_CALL = Menu.FIRST + 4, ENGINE_INFO = Menu.FIRST + 5,
			IS_CONNECTED = Menu.FIRST + 6, BASIC = Menu.FIRST + 7, FRIENDS = Menu.FIRST + 8,
			BROADCAST = Menu.FIRST + 9;

	/**
	 * Logs bb01 on through the logon screen and builds the user list from the intent that screen
	 * started.
	 */
	private static UserListActivity openUserList(String nick) throws Exception {
		return Robolectric.buildActivity(UserListActivity.class, logOnAs(nick)).setup().get();
	}

	/** The user IDs of the list's rows, in order. */
	static String rows(ListAdapter adapter) {
		// Each adapter item is a map whose "uid" entry is read; the IDs are joined by spaces and
		// trimmed, so an empty list gives "".
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.append(((Map<?, ?>) adapter.getItem(i)).get("uid")).append(' ');
		}
		return rows.toString().trim();
	}

	@Test
	public void theListShowsOnlinePeersAsTheyComeAndGo() throws Exception {
		// aa01 is logged on before the list opens, so the first row is aa01.
		logon("aa01");
		final UserListActivity activity = openUserList("bb01");
		assertEquals("aa01", rows(activity.getListAdapter()));
		// the engine tells of a friend right after the contact, on the same thread
		final BlockingQueue<String> friends = new LinkedBlockingQueue<String>();
		app().getEngine().getFriendsOutter().setFriendEventListener(new FriendEventListener() {
			public void friendConnected(String userID) {
				friends.add("online " + userID);
			}

			public void friendOffline(String userID) {
			}
		});

		IRapidPassiveEngine cc01 = logon("cc01");
		// The listener is fed on the engine's thread, so when cc01 appears there the list has not
		// yet been updated on the UI thread.
		await(friends, "online cc01");
		// the list view's list changes only on the UI thread, where the view reads it
		assertEquals("aa01", rows(activity.getListAdapter()));
		// Waiting for the toast idles the main looper, which applies the pending change to the
		// list.
		awaitToast("朋友cc01上线了");
		assertEquals("aa01 cc01", rows(activity.getListAdapter()));
		// Closing cc01's engine takes it off the list again.
		cc01.Close();
		awaitToast("朋友cc01离线了");
		assertEquals("aa01", rows(activity.getListAdapter()));
	}

	@Test
	public void theServerMenuItems() throws Exception {
		UserListActivity activity = openUserList("bb01");

		// These items show their toasts before the click returns, so the latest toast can be read
		// at once.
		shadowOf(activity).clickMenuItem(SYN);
		assertEquals("同步调用了,Hello world !!!", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(BLOB);
		assertEquals("发送了Blob到服务器", ShadowToast.getTextOfLatestToast());
		// The Blob goes to the server as information type 130 with 200 bytes, and the server log
		// records it.
		awaitServer("BLOB from bb01, information type 130, 200 bytes");
		shadowOf(activity).clickMenuItem(ENGINE_INFO);
		// The toast gives the server address, the port 4530, the current user, a null system
		// token, a heartbeat interval of 5 and a timeout of 30.
		assertEquals("服务端IP：127.0.0.1port:4530,当前用户：bb01systemToken:null,心跳间隔5,超时30",
				ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(IS_CONNECTED);
		assertEquals("连接状态：true", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMenuItemsAboutAa01() throws Exception {
		Handler handler = new Handler();
		IRapidPassiveEngine aa01 = logon("aa01", handler);
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		aa01.getContactsOutter().setContactsEventListener(new ContactsEventListener() {
			public void contactsConnected(String userId) {
			}

			public void contactsOffline(String userId) {
			}

			public void broadcastReceived(String broadcasterID, String groupID, int type, byte[] block) {
				events.add(broadcasterID + " " + groupID + " " + type + " " + new String(block));
			}
		});
		aa01.getBasicOutter().addBasicEventListener(new BasicEventListener() {
			public void beingPushedOut() {
			}

			public void beingKickedOut() {
				events.add("kicked out");
			}
		});
		UserListActivity activity = openUserList("bb01");

		shadowOf(activity).clickMenuItem(CLIENT_BLOB);
		// aa01's handler gets a 200-byte block of zeros as information type 131.
		assertEquals("Blob已经发送给aa01", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new byte[200], handler.blocks.poll(10, TimeUnit.SECONDS));
		assertEquals("bb01 131 " + new String(new byte[200]), handler.received.poll());
		shadowOf(activity).clickMenuItem(CLIENT_CALL);
		// The synchronous call reaches aa01 as a query of type 110 carrying the text "hello
		// aa01!!!".
		assertEquals("query bb01 110 hello aa01!!!", handler.received.poll(10, TimeUnit.SECONDS));
		shadowOf(activity).clickMenuItem(FRIENDS);
		// Every friend name in this toast is followed by a comma, the last one included.
		assertEquals("在线好友：aa01,", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(BROADCAST);
		// The app's broadcast reaches aa01 with group "0", type 150 and the text "hello all".
		await(events, "bb01 0 150 hello all");
		aa01.getContactsOutter().broadcast("0", 150, "hello bb01".getBytes(), ActionTypeOnChannelIsBusy.CONTINUE);
		awaitToast("aa01广播：hello bb01");
		shadowOf(activity).clickMenuItem(KICK);
		assertEquals("踢出用户请求已经发送", ShadowToast.getTextOfLatestToast());
		// The kick item makes the server push aa01 out and close its engine.
		await(events, "kicked out");
		awaitClosed(aa01);
	}

	@Test
	public void basicOutterTestWithAa01Offline() throws Exception {
		UserListActivity activity = openUserList("bb01");
		// A one-second response wait keeps the ping to the absent aa01 from holding the test up.
		app().getEngine().setWaitResponseTimeoutInSecs(1);

		shadowOf(activity).clickMenuItem(BASIC);
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("aa01在线：false； 连接server"));
		assertTrue(toast, toast.endsWith("aa01当前可能不在线，ping超时"));
	}
}
