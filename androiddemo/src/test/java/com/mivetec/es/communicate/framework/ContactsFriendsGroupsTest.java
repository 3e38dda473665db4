/*
 * Checks the contacts, friends and group outters of aa01 as bb01 and cc01 come and go. In each
 * test, bb01 stays online, while cc01 logs on and closes at once, so it is known but offline. Each
 * listener writes events into a queue as text, and the test waits for the expected line before
 * checking the lists that the server returns. Broadcasts from bb01 must reach aa01 with their
 * group, type and content.
 */
package com.mivetec.es.communicate.framework;

import static org.junit.Assert.assertEquals;

import com.mivetec.es.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.es.communicate.framework.model.GroupMates;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

public class ContactsFriendsGroupsTest extends EngineTestBase {

	/**
	 * The online members are compared as a set, so their order is free; the offline members must
	 * be exactly the one given name.
	 */
	private static void assertMembers(GroupMates mates, String online, String offline) {
		assertEquals(new HashSet<String>(Arrays.asList(online.split(","))), new HashSet<String>(mates.getOnlineMates()));
		assertEquals(Collections.singletonList(offline), mates.getOfflineMates());
	}

	@Test
	public void contacts() throws Exception {
		IContactsOutter contacts = logon("aa01").getContactsOutter();
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		contacts.setContactsEventListener(new ContactsEventListener() {
			public void contactsConnected(String userId) {
				events.add("connected " + userId);
			}

			public void contactsOffline(String userId) {
				events.add("offline " + userId);
			}

			public void broadcastReceived(String broadcasterID, String groupID, int type, byte[] block) {
				events.add(broadcasterID + " to " + groupID + " " + type + " " + new String(block));
			}
		});
		IRapidPassiveEngine bb01 = logon("bb01");
		await(events, "connected bb01");
		// cc01 logs on and closes at once, so it stays a contact but goes offline.
		logon("cc01").Close();
		await(events, "offline cc01");

		// The contact list keeps its order, bb01 then cc01, while only bb01 is online.
		assertEquals(Arrays.asList("bb01", "cc01"), contacts.getContacts());
		assertEquals(Arrays.asList("bb01"), contacts.getAllOnlineContacts());
		// Group g1 holds aa01 and bb01 online and cc01 offline.
		assertMembers(contacts.getGroupMembers("g1"), "aa01,bb01", "cc01");
		// bb01 broadcasts type 14 to g1, and aa01's contacts listener receives it with the group
		// and the text.
		bb01.getContactsOutter().broadcast("g1", 14, "hello all".getBytes(), ActionTypeOnChannelIsBusy.CONTINUE);
		await(events, "bb01 to g1 14 hello all");
	}

	@Test
	public void friends() throws Exception {
		IFriendsOutter friends = logon("aa01").getFriendsOutter();
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		friends.setFriendEventListener(new FriendEventListener() {
			public void friendConnected(String userID) {
				events.add("connected " + userID);
			}

			public void friendOffline(String userID) {
				events.add("offline " + userID);
			}
		});
		logon("bb01");
		await(events, "connected bb01");
		logon("cc01").Close();
		await(events, "offline cc01");

		assertEquals(Arrays.asList("bb01"), friends.getAllOnlineFriends());
		// Passing null to getFriends still returns both friends, including offline cc01.
		assertEquals(Arrays.asList("bb01", "cc01"), friends.getFriends(null));
	}

	@Test
	public void groups() throws Exception {
		IGroupOutter group = logon("aa01").getGroupOutter();
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		group.setGroupEventListener(new GroupEventListener() {
			public void groupmateConnected(String userID) {
				events.add("connected " + userID);
			}

			public void groupmateOffline(String userID) {
				events.add("offline " + userID);
			}

			public void broadcastReceived(String broadcasterID, String groupID, int type, byte[] content) {
				// For the group, the content is recorded by its length only.
				events.add(broadcasterID + " to " + groupID + " " + type + " " + content.length);
			}
		});
		IGroupOutter bb01 = logon("bb01").getGroupOutter();
		await(events, "connected bb01");
		logon("cc01").Close();
		await(events, "offline cc01");

		assertMembers(group.getGroupMembers("g1"), "aa01,bb01", "cc01");
		// A plain broadcast of 10 bytes arrives as type 15.
		bb01.broadcast("g1", 15, new byte[10], ActionTypeOnChannelIsBusy.CONTINUE);
		await(events, "bb01 to g1 15 10");
		// The Blob broadcast arrives as one event of the full 3000 bytes, type 16.
		bb01.broadcastBlob("g1", 16, new byte[3000], "tag", 1024, ActionTypeOnChannelIsBusy.CONTINUE);
		await(events, "bb01 to g1 16 3000");
	}
}
