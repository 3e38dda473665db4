/*
 * Channel-future listener attached to each outgoing file chunk. When the write finishes, it
 * reports progress for the project and queues a SendNextChunkTask, which together with that task
 * forms the chunk-by-chunk send loop.
 */
package com.mivetec.es.communicate.framework.Basic;

import com.mivetec.es.communicate.core.SendCallback;
import com.mivetec.es.communicate.framework.model.TransferingProject;

import io.netty.channel.ChannelFuture;

final class SendCompletionCallback extends SendCallback {

	final FileTransferApi owner;

	SendCompletionCallback(FileTransferApi owner, String projectId) {
		super(projectId);
		this.owner = owner;
	}

	/**
	 * The future is not inspected, so progress and the next chunk follow whether or not the write
	 * succeeded.
	 */
	public final void operationComplete(ChannelFuture future) throws Exception {
		TransferingProject transferingProject = owner.transferingProjects
				.get(projectId);
		// 通知发送进度
		if (owner.fileEventListener != null) {
			// Exceptions from the listener are printed so that the next chunk is still queued.
			try {
				owner.fileEventListener.fileSendedProgress(projectId,
						transferingProject.getFileSize(), transferingProject
								.getTransferSize());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Queuing on the single-thread sendExecutor keeps chunk reads off the channel's completion
		// thread.
		owner.sendExecutor.execute(new SendNextChunkTask(this, projectId));
	}
}
