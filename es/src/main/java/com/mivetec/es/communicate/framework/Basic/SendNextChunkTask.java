/*
 * Sends every chunk after the first. The steps are those of SendAcceptedTask, with the owner
 * reached through the completing callback. Each sent chunk gets a new SendCompletionCallback, so
 * the callback-then-task cycle repeats until getNextData returns an empty array, an IOException
 * occurs, or a cancel removes the project.
 */
package com.mivetec.es.communicate.framework.Basic;

import com.mivetec.es.communicate.framework.FileEventListener;
import com.mivetec.es.communicate.framework.model.TransferingProject;
import com.mivetec.es.communicate.proto.FilePackage;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.utils.CommonUtils;

import java.io.IOException;

final class SendNextChunkTask implements Runnable {
	private SendCompletionCallback callback;

	private String projectId;

	SendNextChunkTask(SendCompletionCallback callback, String projectId) {
		this.callback = callback;
		this.projectId = projectId;
	}

	@Override
	public final void run() {
		// The owner comes from the callback that completed the previous chunk's write.
		FileTransferApi owner = this.callback.owner;
		TransferingProject transferingProject = owner.transferingProjects
				.get(projectId);
		// the project is gone once the transfer has been cancelled
		if (transferingProject == null)
			return;
		// The lock covers reading the chunk and its index together, as in SendAcceptedTask.
		synchronized (transferingProject) {
			try {
				byte[] data = transferingProject.getNextData();
				if (data != null && data.length > 0) {
					FilePackage filePackage = null;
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
					Packet packet = new Packet(filePackage, null);
					// A fresh callback per chunk continues the cycle for the next one.
					packet.channelFutureListener = new SendCompletionCallback(
							owner, projectId);
					owner.sendPacket(packet);
				} else if (data.length == 0 && owner.fileEventListener != null) {
					owner.fileEventListener.fileTransCompleted(projectId);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// An IOException stops the cycle and is reported as InnerError; the project stays
				// in the map.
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
