/*
 * Decodes a group-member response into two lists of member IDs, online first and then offline.
 * After a leading 4-byte body length, each list is sent as a 4-byte count followed by that many
 * int-length-prefixed strings. The order of reads matters because the offline count sits right
 * after the last online ID.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RespGroupMemebers implements RespRecord{
    private int bodyLen; 
    private List<String> membersOnline;
    private List<String> membersOffline;
    
    @Override
    public void deserialize(ByteBuf buffer) throws IOException {
        this.bodyLen = buffer.readInt();
        
        //将成员分为在线和不在线的
        
        int onlineMemCount = buffer.readInt();
        // Lists are created only when still null. A second deserialize, or lists set beforehand
        // through the setters, therefore get new IDs appended to their existing entries instead of
        // being replaced.
        if (membersOnline == null) {
        	membersOnline = new ArrayList<>();
        }
        
        for (int i=0;i<onlineMemCount;i++){
        	String memberID = SerializeUtils.readStrIntLen(buffer);
                                	
        	membersOnline.add(memberID);
        }
        
        // This count is read only after all online IDs are consumed, so a wrong online count
        // shifts this read into string data.
        int offlineMemCount = buffer.readInt();
        if (membersOffline == null) {
        	membersOffline = new ArrayList<>();
        }
        
        for (int i=0;i<offlineMemCount;i++){
        	String memberID = SerializeUtils.readStrIntLen(buffer);
                                	
        	membersOffline.add(memberID);
        }
        
    }
    
    public int getBodyLen() {
        return bodyLen;
    }
    public void setBodyLen(int bodyLen) {
        this.bodyLen = bodyLen;
    }
    
    public List<String> getMembersOnline() {
        return membersOnline;
    }
    public void setMembersOnline(List<String> userList) {
        this.membersOnline = userList;
    }
	
	 public List<String> getMembersOffline() {
        return membersOffline;
    }
    public void setMembersOffline(List<String> userList) {
        this.membersOffline = userList;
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
