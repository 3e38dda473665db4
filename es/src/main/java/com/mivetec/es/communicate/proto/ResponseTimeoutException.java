package com.mivetec.es.communicate.proto;

/**
 * No response arrived within the configured message timeout.
 */
public class ResponseTimeoutException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
