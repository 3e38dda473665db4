package com.mivetec.es.androiddemo.model;

/**
 * One chat line: who sent it to whom, its text, and when it was sent (seconds, as in
 * ChatContract).
 */
public class ChatInfo {

	private String from;

	private String to;

	private String content;

	private long time;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
