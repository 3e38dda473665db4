/*
 * Drives the chat screen as user bb01 against peers logged on as aa01. A chat is opened from the
 * user list, and messages are checked in both directions and again after the screen is rebuilt.
 * File offers are checked both ways: bb01 sends a chosen file to aa01, and bb01 rejects or accepts
 * files that aa01 offers. Each file row is found through the FileInfo that the adapter puts on its
 * accept button, and progress is read from that row's holder.
 */
package com.mivetec.es.androiddemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mivetec.es.androiddemo.model.ChatInfo;
import com.mivetec.es.androiddemo.model.FileInfo;
import com.mivetec.es.androiddemo.proto.ChatContract;
import com.mivetec.es.communicate.framework.FileEventListener;
import com.mivetec.es.communicate.framework.IFileOutter;
import com.mivetec.es.communicate.framework.IRapidPassiveEngine;
import com.mivetec.es.communicate.framework.model.TransferingProject;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Each test first logs aa01 on where it needs a peer, so that aa01 is the first and only row of
 * bb01's user list.
 */
public class ChatDetailActivityTest extends AppTestBase {

	/**
	 * Each test gets a fresh folder for the files it sends and the files it saves, and the folder
	 * is deleted after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Logs on as bb01 and opens the chat with the first user of the list, as a user does. */
	private static ActivityController<ChatDetailActivity> openChatFromTheUserList() throws Exception {
		// The user list is built from the intent that the logon screen started, so it runs with
		// the app's logged-on engine.
		UserListActivity users = Robolectric.buildActivity(UserListActivity.class, logOnAs("bb01")).setup().get();
		// Clicking row 0 opens the chat with aa01, the only other user online in these tests.
		shadowOf(users.getListView()).performItemClick(0);
		return Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(users).getNextStartedActivity()).setup();
	}

	/**
	 * Reads the chat list's adapter items as ChatInfo and gives one "from: content" line per
	 * message, or "" when the list is empty.
	 */
	private static String lines(ChatDetailActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.textMessageList);
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ChatInfo info = (ChatInfo) list.getAdapter().getItem(i);
			lines.append(info.getFrom()).append(": ").append(info.getContent()).append('\n');
		}
		return lines.toString();
	}

	private static void send(ChatDetailActivity chat, String text) {
		((EditText) chat.findViewById(R.id.inputEt)).setText(text);
		chat.findViewById(R.id.sendButton).performClick();
	}

	@Test
	public void chatBothWaysAndKeepTheHistory() throws Exception {
		Handler handler = new Handler();
		IRapidPassiveEngine aa01 = logon("aa01", handler);
		ActivityController<ChatDetailActivity> controller = openChatFromTheUserList();
		final ChatDetailActivity chat = controller.get();

		// The text travels to aa01 as a serialized ChatContract, and aa01's handler queues the raw
		// block.
		send(chat, "你好，aa01");
		ChatContract received = new ChatContract();
		received.deserialize(handler.blocks.poll(10, TimeUnit.SECONDS));
		assertEquals("你好，aa01", received.getText());
		// This checks that a sent-time value too large for an int survives a serialize and
		// deserialize round trip unchanged.
		ChatContract inMilliseconds = new ChatContract();
		inMilliseconds.deserialize(new ChatContract(1797400000000L, "").serialize());
		assertEquals(1797400000000L, inMilliseconds.getTimeSent());
		// a frame measures the list before the message comes and lays it out after
		ListView list = (ListView) chat.findViewById(R.id.textMessageList);
		// The looper is drained and the list measured now, so that the message arrives between
		// this measure and the layout below.
		shadowOf(Looper.getMainLooper()).idle();
		list.requestLayout();
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		// Information type 0 carries a chat line from aa01 to bb01, with a sent time of 1.
		aa01.getCustomizeOutter().send("bb01", 0, new ChatContract(1, "hi bb01").serialize());
		long end = System.currentTimeMillis() + 10000;
		// The loop waits until the incoming message posts work to the main looper, giving up after
		// ten seconds.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return lines(chat).equals("bb01: 你好，aa01\naa01: hi bb01\n");
			}
		});

		// After the finish button is pressed and the screen is destroyed, a new screen with the
		// same intent must show the same two lines, so the history lives outside the activity.
		chat.findViewById(R.id.finish).performClick();
		controller.pause().stop().destroy();
		ChatDetailActivity again = Robolectric.buildActivity(ChatDetailActivity.class, chat.getIntent()).setup().get();
		assertEquals("bb01: 你好，aa01\naa01: hi bb01\n", lines(again));
	}

	@Test
	public void noMessageToOneself() throws Exception {
		// Logging on makes bb01 the current user, and the chat is then opened with bb01's own uid.
		logOnAs("bb01");
		ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class,
				new Intent().putExtra("uid", "bb01")).setup().get();

		send(chat, "me");
		awaitToast("不能向自己发送消息");
		// The refused message is shown nowhere, so the list stays empty.
		assertEquals("", lines(chat));
	}

	@Test
	public void aChosenFileIsSentAndAccepted() throws Exception {
		// The listener records the project ID of each offer that aa01 receives, so that the test
		// can accept it.
		IFileOutter aa01 = logon("aa01").getFileOutter();
		final BlockingQueue<String> offers = new LinkedBlockingQueue<String>();
		aa01.setFileEventListener(new Peer() {
			public void fileRequestReceived(TransferingProject tp) {
				offers.add(tp.getProjectId());
			}
		});
		ChatDetailActivity chat = openChatFromTheUserList().get();
		File chosen = folder.newFile("upload.bin");
		// The file holds 7000 bytes drawn from a fixed seed, so its content is the same on every
		// run.
		byte[] data = new byte[7000];
		new Random(7).nextBytes(data);
		Files.write(chosen.toPath(), data);

		chat.findViewById(R.id.btn_fileTrans).performClick();
		// The button starts a picker activity, and its result is faked with a file: URI for the
		// chosen file.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(chosen)));
		ProgressBar bar = ((FileMessageAdapter.MessageHold) shownRow(
				(ListView) chat.findViewById(R.id.fileMessageList), "upload.bin").getTag()).bar;
		File saveTo = folder.newFolder("in");
		// aa01 accepts the offer into the "in" folder; the path ends with a separator so that the
		// file name is appended to it.
		aa01.beginReceiveFile(offers.poll(10, TimeUnit.SECONDS), saveTo.getPath() + File.separator);

		awaitToast("文件[upload.bin]传输完成");
		assertArrayEquals(data, Files.readAllBytes(new File(saveTo, "upload.bin").toPath()));
		// The bar is read from the row's holder after completion and must reach 100.
		assertEquals(100, bar.getProgress());
		final ListView rows = (ListView) chat.findViewById(R.id.fileMessageList);
		// The finished transfer's row is removed, so the list ends up with no rows.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 0;
			}
		});
	}

	@Test
	public void anOfferedFileIsRejectedOrAccepted() throws Exception {
		IFileOutter aa01 = logon("aa01").getFileOutter();
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		aa01.setFileEventListener(new Peer() {
			public void fileTransDisruptted(String transferId, FileTransDisrupttedType type, String reason) {
				events.add("disrupted " + reason);
			}
		});
		ChatDetailActivity chat = openChatFromTheUserList().get();
		ListView rows = (ListView) chat.findViewById(R.id.fileMessageList);

		// The first offer is an empty file, and pressing its reject button must reach aa01 as a
		// disruption carrying the reason text.
		aa01.beginSendFile("bb01", folder.newFile("unwanted.txt").getPath(), "");
		awaitToast("aa01请求发送文件!");
		shownRow(rows, "unwanted.txt").findViewById(R.id.file_cancle).performClick();
		await(events, "disrupted 拒绝传输");

		File offered = folder.newFile("wanted.bin");
		byte[] data = new byte[5000];
		new Random(5).nextBytes(data);
		Files.write(offered.toPath(), data);
		// An accepted file is saved under /sdcard, so the test remembers whether that folder
		// existed and removes it afterwards only if it did not.
		File saved = new File("/sdcard/wanted.bin");
		boolean hadSdcard = saved.getParentFile().exists();
		try {
			aa01.beginSendFile("bb01", offered.getPath(), "");
			// A second offer follows, so two rows are shown, and only the accepted file's progress
			// may change.
			aa01.beginSendFile("bb01", folder.newFile("later.txt").getPath(), "");
			View laterRow = shownRow(rows, "later.txt");
			View wantedRow = shownRow(rows, "wanted.bin");
			wantedRow.findViewById(R.id.file_accept).performClick();
			awaitToast("文件[wanted.bin]传输完成");
			assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
			// the progress went to the accepted file's own row
			assertEquals(100, ((FileMessageAdapter.MessageHold) wantedRow.getTag()).bar.getProgress());
			assertEquals(0, ((FileMessageAdapter.MessageHold) laterRow.getTag()).bar.getProgress());
		} finally {
			saved.delete();
			if (!hadSdcard) {
				saved.getParentFile().delete();
			}
		}
	}

	/** The row of the named file, once it is shown. */
	private static View shownRow(final ListView rows, final String fileName) throws Exception {
		// The one-element array lets the callback hand the matched row back out; it holds the last
		// child looked at.
		final View[] row = new View[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only rows laid out as children of the list are searched, and each row is matched
				// by the FileInfo tag on its accept button.
				for (int i = 0; i < rows.getChildCount(); i++) {
					row[0] = rows.getChildAt(i);
					if (fileName.equals(((FileInfo) row[0].findViewById(R.id.file_accept).getTag()).getFileName())) {
						return true;
					}
				}
				return false;
			}
		});
		return row[0];
	}

	/** A peer's file listener that minds only what a test overrides. */
	private static class Peer implements FileEventListener {
		public void fileRequestReceived(TransferingProject tp) {
		}

		public void fileResponseReceived(TransferingProject tp, boolean accept) {
		}

		public void fileTransStarted(TransferingProject tp) {
		}

		public void fileResumedTransStarted(TransferingProject tp) {
		}

		public void fileSendedProgress(String transferId, long total, long transferred) {
		}

		public void fileTransDisruptted(String transferId, FileTransDisrupttedType type, String reason) {
		}

		public void fileTransCompleted(String transferId) {
		}
	}
}
