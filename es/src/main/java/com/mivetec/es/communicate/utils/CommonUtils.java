package com.mivetec.es.communicate.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide counters: every message and every blob gets an ID of its own.
 */
public class CommonUtils {

	private static final AtomicInteger messageId = new AtomicInteger();

	private static final AtomicInteger blobId = new AtomicInteger();

	public static int generateMessageId() {
		return messageId.incrementAndGet();
	}

	public static int generateBlobId() {
		return blobId.incrementAndGet();
	}
}
