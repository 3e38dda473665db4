package com.mivetec.es.communicate.common;

/**
 * The client type carried in every header.
 */
public enum ClientType {
	ANDROID((byte) 1);

	private byte type;

	ClientType(byte type) {
		this.type = type;
	}

	public final byte getType() {
		return type;
	}
}
