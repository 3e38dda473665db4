/*
 * Sends the first chunk of an accepted outgoing transfer on the sendExecutor thread. It takes the
 * next chunk from the project, wraps it in a FilePackage, and attaches a SendCompletionCallback,
 * so the next chunk is queued only after this write completes. An empty chunk reports completion,
 * and an IOException is reported as an InnerError disruption.
 */
package com.mivetec.es.communicate.framework.Basic;

import com.mivetec.es.communicate.framework.FileEventListener;
import com.mivetec.es.communicate.framework.model.TransferingProject;
import com.mivetec.es.communicate.proto.FilePackage;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.utils.CommonUtils;

import java.io.IOException;

final class SendAcceptedTask implements Runnable {

	private FileTransferApi owner;

	private String projectId;

	SendAcceptedTask(FileTransferApi owner, String projectId) {
		this.owner = owner;
		this.projectId = projectId;
	}

	@Override
	public final void run() {
		// If the project is missing because the transfer was cancelled, no chunk is sent and the
		// send chain ends.
		TransferingProject transferingProject = owner.transferingProjects
				.get(projectId);
		// the project is gone once the transfer has been cancelled
		if (transferingProject == null)
			return;
		// Held while the chunk and its index are read, so other code synchronizing on the same
		// project sees them as a pair.
		synchronized (transferingProject) {
			try {

				byte[] data = transferingProject.getNextData();
				if (data != null && data.length > 0) {
					FilePackage filePackage = null;
					// An empty or null target uses the FilePackage form without a destination
					// user.
					if (transferingProject.getTarget() == null
							|| transferingProject.getTarget().length() == 0) {
						filePackage = new FilePackage(
								owner.getMaxUserIdLength(),
								CommonUtils.generateMessageId(),
								owner.getCurrentUserId(), data,
								(byte) transferingProject.getIndex(), projectId);
					} else {
						filePackage = new FilePackage(
								owner.getMaxUserIdLength(),
								CommonUtils.generateMessageId(),
								owner.getCurrentUserId(),
								transferingProject.getTarget(), data,
								(byte) transferingProject.getIndex(), projectId);
					}
					// 通知发送进度
					Packet packet = new Packet(filePackage, null);
					// The callback is attached before sending, so this write's completion
					// schedules the next chunk.
					packet.channelFutureListener = new SendCompletionCallback(
							owner, projectId);
					owner.sendPacket(packet);
				} else if (data.length == 0 && owner.fileEventListener != null) {
					owner.fileEventListener.fileTransCompleted(projectId);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The project stays in the map after an IOException; only the listener is told.
				if (owner.fileEventListener != null) {
					owner.fileEventListener.fileTransDisruptted(
							projectId,
							FileEventListener.FileTransDisrupttedType.InnerError,
							e.getMessage());
				}
			}
		}
	}
}
