/*
 * Builds the logon request and writes it to the wire. The constructor fills a Header with a fixed
 * client type, start token, destination "_0", the caller's message ID and the logon message type,
 * and keeps the login name, password and system token. serialize turns blank values into empty
 * strings and encodes each as UTF-8. It then writes a body of one int length followed by user,
 * password and token, each prefixed with its int byte length. Last, it sets the header's body
 * length and appends that body after the serialized header.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.utils.BufferUtils;
import com.mivetec.es.communicate.utils.SerializeUtils;
import com.mivetec.es.communicate.utils.StringUtils;

import io.netty.buffer.ByteBuf;

public class ReqLogon implements ReqRecord {
	private Header header;

	public ReqLogon(byte maxLengthOfUserID, int messageID, String userID, String loginName, String sysTk, String pswd) {
		header = new Header(maxLengthOfUserID);

		header.setClientType(ClientType.ANDROID.getType());
		header.setStartToken((byte) 0xFF);
		header.setUserID(userID);
		header.setDestUserID("_0");
		header.setMessageID(messageID);
		header.setMessageType(MessageType.REQ_OR_RESP_LOGON.getType());

		this.password = pswd;
		this.authorizedUser = loginName;
		this.systemToken = sysTk;
	}

	/**
	 * 1、4 [authorizedUser长度]
	 * 2、N [authorizedUser]
	 * 3、4 [AuthorizedPassword长度]
	 * 4、N [AuthorizedPassword]
	 * 5、4 [SystemToken长度]
	 * 6、N [SystemToken]
	 */
	private String password;

	private String systemToken;

	private String authorizedUser;

	@Override
	public ByteBuf serialize() throws Exception {
		if (StringUtils.isBlank(this.password)) {
			// Blank covers null, empty and whitespace-only, so a password of spaces goes out
			// empty. The field itself is overwritten, so getPassword returns "" after serialize.
			this.password = "";
		}

		if (StringUtils.isBlank(this.systemToken)) {
			this.systemToken = "";
		}
		if (StringUtils.isBlank(this.authorizedUser)) {
			this.authorizedUser = "";
		}

		byte[] passwordBytes = this.password.getBytes("utf-8");
		byte[] systemTokenBytes = this.systemToken.getBytes("utf-8");
		byte[] AuthorizedUserBytes = this.authorizedUser.getBytes("utf-8");

		ByteBuf newBuffer = BufferUtils.newBuffer();
		// Each 4 is one length prefix. For user "ab", no password and token "xyz": 4 + 3 + 4 + 0 +
		// 4 + 2 = 17.
		int bodyLen = 4 + systemTokenBytes.length + 4 + passwordBytes.length + 4 + AuthorizedUserBytes.length;
		// This leading int counts the three prefixed fields but not its own 4 bytes.
		newBuffer.writeInt(bodyLen);
		SerializeUtils.writeDataWithIntLen(newBuffer, AuthorizedUserBytes);
		SerializeUtils.writeDataWithIntLen(newBuffer, passwordBytes);
		SerializeUtils.writeDataWithIntLen(newBuffer, systemTokenBytes);

		// Adds the leading int's 4 bytes, giving 21 in the example above. The header is serialized
		// only after this, so it carries the final length.
		header.setMessageBodyLen(bodyLen + 4);
		ByteBuf result = header.serialize();
		// Copies and consumes all readable bytes of the body buffer, placing them straight after
		// the header bytes.
		result.writeBytes(newBuffer);
		return result;
	}

	@Override
	public Header getHeader() {
		return this.header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSystemToken() {
		return systemToken;
	}

	public void setSystemToken(String systemToken) {
		this.systemToken = systemToken;
	}
}
