/*
 * Tests file transfer between logged-on engines: a request that is accepted and completed, a
 * rejection, a cancellation from either side, and listing and cancelling transfers by target.
 * listen turns each FileEventListener callback into a string in a queue for its engine. file
 * writes random bytes to a temporary file to send. Because await drops the events it skips, the
 * awaits on one queue must follow the order in which the events arrive.
 */
package com.mivetec.es.communicate.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mivetec.es.communicate.framework.model.TransferingProject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileOutterTest extends EngineTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static BlockingQueue<String> listen(final IFileOutter files) {
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		files.setFileEventListener(new FileEventListener() {
			public void fileRequestReceived(TransferingProject tp) {
				events.add("request " + tp.getFileName() + " from " + tp.getSender());
			}

			public void fileResponseReceived(TransferingProject tp, boolean accept) {
				events.add("response " + tp.getFileName() + " " + accept);
			}

			public void fileTransStarted(TransferingProject tp) {
				events.add("started " + tp.getFileName());
			}

			public void fileResumedTransStarted(TransferingProject tp) {
			}

			public void fileSendedProgress(String transferId, long total, long transferred) {
			}

			// Falls back to the transfer ID when the project can no longer be found. The entry
			// reads "disrupted name reason".
			public void fileTransDisruptted(String transferId, FileTransDisrupttedType type, String reason) {
				// read as the app reads it: the project is still there to be asked
				TransferingProject tp = files.getTransferingProject(transferId);
				events.add("disrupted " + (tp == null ? transferId : tp.getFileName()) + " " + reason);
			}

			public void fileTransCompleted(String transferId) {
				// Expects the project to still be retrievable at completion, since its file name
				// goes into the event.
				events.add("completed " + files.getTransferingProject(transferId).getFileName());
			}
		});
		return events;
	}

	private String file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// The seed equals the size, so files of the same size, such as the three 10-byte ones, get
		// the same bytes.
		new Random(size).nextBytes(data);
		// TemporaryFolder refuses a name it has already created, so each test uses each name only
		// once.
		File file = folder.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file.getPath();
	}

	@Test
	public void anAcceptedFileArrivesWhole() throws Exception {
		IFileOutter sender = logon("aa01").getFileOutter();
		IFileOutter receiver = logon("bb01").getFileOutter();
		BlockingQueue<String> sent = listen(sender);
		BlockingQueue<String> received = listen(receiver);
		String path = file("photo.jpg", 10000);
		File saveTo = folder.newFolder("in");
		// A larger, 20000-byte file already sits at the destination. The final comparison only
		// passes if the received 10000 bytes replace it, not just overwrite its start.
		Files.write(new File(saveTo, "photo.jpg").toPath(), new byte[20000]);

		String projectID = sender.beginSendFile("bb01", path, "a photo");
		await(received, "request photo.jpg from aa01");
		// The save location is given as a folder path ending in a separator.
		receiver.beginReceiveFile(projectID, saveTo.getPath() + File.separator);

		// On each queue "started" must come before "completed". The sender's accept response is
		// skipped as an unmatched event.
		await(received, "started photo.jpg");
		await(sent, "started photo.jpg");
		await(received, "completed photo.jpg");
		await(sent, "completed photo.jpg");
		assertArrayEquals(Files.readAllBytes(new File(path).toPath()),
				Files.readAllBytes(new File(saveTo, "photo.jpg").toPath()));
	}

	@Test
	public void rejectingOrCancellingTellsTheOtherSide() throws Exception {
		IFileOutter sender = logon("aa01").getFileOutter();
		IFileOutter receiver = logon("bb01").getFileOutter();
		BlockingQueue<String> sent = listen(sender);
		BlockingQueue<String> received = listen(receiver);

		String rejected = sender.beginSendFile("bb01", file("a.txt", 10), "");
		await(received, "request a.txt from aa01");
		// Rejecting before accepting reaches the sender as a response with accept false.
		receiver.rejectFile(rejected, "no thanks");
		await(sent, "response a.txt false");

		String cancelledByReceiver = sender.beginSendFile("bb01", file("b.txt", 10), "");
		await(received, "request b.txt from aa01");
		// A cancel by the receiver before accepting reaches the sender as a disruption carrying
		// the receiver's reason.
		receiver.cancelTransfering(cancelledByReceiver, "not now");
		await(sent, "disrupted b.txt not now");

		String cancelledBySender = sender.beginSendFile("bb01", file("c.txt", 10), "");
		await(received, "request c.txt from aa01");
		sender.cancelTransfering(cancelledBySender, "changed my mind");
		await(received, "disrupted c.txt changed my mind");
	}

	@Test
	public void transfersAboutAUserAreListedAndCancelled() throws Exception {
		IFileOutter sender = logon("aa01").getFileOutter();
		BlockingQueue<String> bb01 = listen(logon("bb01").getFileOutter());
		BlockingQueue<String> cc01 = listen(logon("cc01").getFileOutter());

		String toBb01 = sender.beginSendFile("bb01", file("d.txt", 10), "");
		String toCc01 = sender.beginSendFile("cc01", file("e.txt", 10), "");
		await(bb01, "request d.txt from aa01");
		await(cc01, "request e.txt from aa01");

		assertEquals(Arrays.asList(toBb01), sender.getTransferingAbout("bb01"));
		// A null user lists every transfer; the lists are compared as sets because their order is
		// not fixed.
		assertEquals(new HashSet<String>(Arrays.asList(toBb01, toCc01)), new HashSet<String>(sender.getTransferingAbout(null)));
		sender.cancelTransferingAbout("bb01");
		// No reason was given, and the expected line ends in a space, so the reason arrives empty
		// rather than as "null".
		await(bb01, "disrupted d.txt ");
		assertEquals(Arrays.asList(toCc01), sender.getTransferingAbout(null));
		// Only the transfer to cc01 is left, so cancelling all reaches cc01.
		sender.cancelAllTransfering();
		await(cc01, "disrupted e.txt ");
	}
}
