/*
 * Pairs a request record with its response and a finished flag. responseHandle and
 * channelFutureListener are public fields that the constructor never sets, so callers assign them
 * directly.
 */
package com.mivetec.es.communicate.proto;

import io.netty.channel.ChannelFutureListener;

import java.util.concurrent.BlockingQueue;

public class Packet {
	public Packet(ReqRecord request,RespRecord response) {
		this.request = request;
		this.response = response;
	}

	public BlockingQueue<RespRecord> responseHandle;

	private ReqRecord request;

	private RespRecord response;

	private boolean finished;

	public ReqRecord getRequest() {
		return request;
	}

	public void setRequest(ReqRecord request) {
		this.request = request;
	}

	public RespRecord getResponse() {
		return response;
	}

	public void setResponse(RespRecord response) {
		this.response = response;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public ChannelFutureListener channelFutureListener;

	@Override
	public String toString() {
		StringBuilder sbText = new StringBuilder();
		sbText.append(" finished:" + finished);
		sbText.append(" request:: " + this.request);
		sbText.append(" response:: " + this.response);
		// Each run of line breaks inside the records' text becomes a single space, so the whole
		// packet prints on one line.
		return sbText.toString().replaceAll("\r*\n+", " ");
	}
}
