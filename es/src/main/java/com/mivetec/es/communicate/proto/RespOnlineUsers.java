/*
 * Decodes an online-user response: a 4-byte body length, a 4-byte count, then that many
 * int-length-prefixed user IDs. Each deserialize builds a new list, so earlier contents are
 * dropped and a zero count yields an empty list.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RespOnlineUsers implements RespRecord {
	private int bodyLen;
	private List<String> userList;

	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		this.bodyLen = buffer.readInt();
        // A negative count skips the loop and also yields an empty list.
        int listCount = buffer.readInt();
        this.userList = new ArrayList<>();
        for(int i=0;i<listCount;i++){
        	String uid = SerializeUtils.readStrIntLen(buffer) ;	
        	this.userList.add(uid);
        }
	}

	public int getBodyLen() {
		return bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public List<String> getUserList() {
		return userList;
	}

	public void setUserList(List<String> userList) {
		this.userList = userList;
	}
	
	private Header header;
	 
	 @Override
	 public Header getHeader() {
		 return header;
	 }
	 
	 @Override
	 public void setHeader(Header header) {
		 this.header = header;
	 }

}
