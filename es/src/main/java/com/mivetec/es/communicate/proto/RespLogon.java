/*
 * Decodes the logon response body, read strictly in this order by deserialize: a 4-byte body
 * length, an int-length-prefixed failure cause, a group-relation flag byte, a 4-byte result, then
 * two P2P flag bytes. The header is attached separately through setHeader.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

/**
 * 登陆的应答对象
 * 
 *
 */
public class RespLogon implements RespRecord {

	private int bodyLen;

	private String failureCause;

	private byte groupRelationEnabled;

	/**
	 * Starts at 1 and keeps that value until deserialize overwrites it with the result read from
	 * the buffer.
	 */
	private int logonResult = 1;

	private byte p2p;

	private byte useAsP2PServer;

	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		// bodyLen is only stored. The reads that follow do not check it against the bytes actually
		// present, so a short buffer makes Netty throw IndexOutOfBoundsException.
		this.bodyLen = buffer.readInt();
		this.failureCause = SerializeUtils.readStrIntLen(buffer);
		this.groupRelationEnabled = buffer.readByte();
		this.logonResult = buffer.readInt();
		this.p2p = buffer.readByte();
		this.useAsP2PServer = buffer.readByte();
	}

	public int getBodyLen() {
		return bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public String getFailureCause() {
		return failureCause;
	}

	public void setFailureCause(String failureCause) {
		this.failureCause = failureCause;
	}

	public byte getGroupRelationEnabled() {
		return groupRelationEnabled;
	}

	public void setGroupRelationEnabled(byte groupRelationEnabled) {
		this.groupRelationEnabled = groupRelationEnabled;
	}

	public int getLogonResult() {
		return logonResult;
	}

	public void setLogonResult(int logonResult) {
		this.logonResult = logonResult;
	}

	public byte getP2p() {
		return p2p;
	}

	public void setP2p(byte p2p) {
		this.p2p = p2p;
	}

	public byte getUseAsP2PServer() {
		return useAsP2PServer;
	}

	public void setUseAsP2PServer(byte useAsP2PServer) {
		this.useAsP2PServer = useAsP2PServer;
	}

	private Header header;

	@Override
	public Header getHeader() {
		return this.header;
	}

	@Override
	public void setHeader(Header header) {
		this.header = header;
	}

}
