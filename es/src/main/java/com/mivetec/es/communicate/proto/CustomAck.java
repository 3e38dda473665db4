package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.MessageType;

/**
 * The acknowledgement of an ACK_REQ: it goes back to the sender under the request's message ID,
 * with an empty body that the sender's waiting CustomMessage reads.
 */
public class CustomAck extends CustomMessage {

	public CustomAck(Header received) {
		super(received.getMaxLengthOfUserID(), received.getMessageID(), received.getDestUserID(),
				received.getUserID(), 0, null, MessageType.ACK_RESP);
	}
}
