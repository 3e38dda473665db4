/*
 * Decodes a friend-list response. deserialize reads a 4-byte body length, then a 4-byte count,
 * then that many int-length-prefixed strings into a new list. The header is kept separately
 * through getHeader and setHeader.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RespFriends implements RespRecord{
    private int bodyLen; 
    private List<String> userList;
    
    @Override 
    public void deserialize(ByteBuf buffer) throws IOException {
        this.bodyLen = buffer.readInt();
        
        int listCount = buffer.readInt();
        // A fresh list replaces any earlier one on each call, so a count of zero leaves an empty
        // list rather than null.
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
