package com.mivetec.es.communicate.core;

import io.netty.channel.ChannelFutureListener;

/**
 * Told when the write of one packet of a transfer project has completed.
 */
public abstract class SendCallback implements ChannelFutureListener {

	protected final String projectId;

	protected SendCallback(String projectId) {
		this.projectId = projectId;
	}
}
