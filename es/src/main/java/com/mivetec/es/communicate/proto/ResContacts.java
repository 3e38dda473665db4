/*
 * Decodes the contact-list response body, starting from the buffer's current reader position. It
 * reads a length int and a user count, then reads that many int-length-prefixed strings into
 * userList. The header is not read here and is attached separately through setHeader.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResContacts implements RespRecord {
	private Header header;

	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		// The value is stored but does not limit reading; the loop is driven only by size.
		bodyLen = buffer.readInt();
		int size = buffer.readInt();
		// A count of zero leaves an empty list rather than null.
		this.userList = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			String user = SerializeUtils.readStrIntLen(buffer);
			this.userList.add(user);
		}
	}

	/**
	 * 针对入站消息
	 * 1、4 [所有用户列表长度]
	 */
	private int bodyLen;

	public int getBodyLen() {
		return bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	/**
	 * 针对入站消息
	 * 1、4 [用户ID长度]
	 * 2、N [用户ID]
	 */
	private List<String> userList;

	public List<String> getUserList() {
		return userList;
	}

	public void setUserList(List<String> userList) {
		this.userList = userList;
	}

	@Override
	public Header getHeader() {
		return this.header;
	}

	@Override
	public void setHeader(Header header) {
		this.header = header;
	}
}
