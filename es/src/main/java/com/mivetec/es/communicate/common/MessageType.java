package com.mivetec.es.communicate.common;

/**
* @ClassName: MessageType
* @Description: 消息类型
*/
public enum MessageType
{
	/// <summary>
	/// 请求/响应登录（仅供引擎内部使用）
	/// </summary>

	REQ_OR_RESP_LOGON((short)0x70),
	/// <summary>
	/// 被服务器踢出（用于被服务器的管理端踢出）
	/// </summary>
	REQ_KICK_OUT((short)0x6c),
	/// <summary>
	/// 请求/响应我的IP
	/// </summary>
	REQ_OR_RESP_MY_IP((short)0x65),
	/// <summary>
	/// 请求/响应在线用户列表
	/// </summary>
	REQ_OR_RESP_ONLINE_USERS((short)0x6e),
	/// <summary>
	/// 请求/响应指定用户是否在线
	/// </summary>
	REQ_OR_RESP_IF_USER_ONLINE((short)0x6f),
	/// <summary>
	/// Ping请求（仅供引擎内部使用）
	/// </summary>
	REQ_PING((short)0x66),
	/// <summary>
	/// Ping响应（仅供引擎内部使用）
	/// </summary>
	RESP_PING_ACK((short)0x67),
	/// <summary>
	/// 心跳包（仅供引擎内部使用）
	/// </summary>
	REQ_HEART_BEAT((short)0x68),
	/// <summary>
	/// 被踢出（客户端新登录）通知（仅供引擎内部使用）
	/// </summary>
	BE_KICKED_OUT_NOTIFY((short)0x6d),
	/**
	 * The constant name is the only description of this code. Codes must stay distinct from every
	 * other constant, because lookup stops at the first match.
	 */
	BE_FORCED_OUT_NOTIFY((short)0x69),
	/// <summary>
	/// 异步消息
	/// </summary>
	NORMAL_MESSAGE_ASYNC((short)0xc9),
	/// <summary>
	/// 同步消息
	/// </summary>
	NORMAL_MESSAGE_SYNC((short)0xca),
	/// <summary>
	/// 同步查询
	/// </summary>
	QUERY_SYNC((short)0xcb),
	/// <summary>
	/// 响应查询
	/// </summary>
	QUERY_RESP((short)0xcc),
	BLOB((short) 0xcf),
	BLOB_TAG((short)0xd0),
	/// <summary>
	/// 确认请求（仅供引擎内部使用）
	/// </summary>
	ACK_REQ((short)0xcd),
	/// <summary>
	/// 确认响应（仅供引擎内部使用）
	/// </summary>
	ACK_RESP((short)0xce),
	/**
	 * The file transfer codes run consecutively from 0x12d to 0x131 (301 to 305). They are above
	 * 0xff but still fit in a short.
	 */
	FILE_TRANSFER((short)0x12d),
	FILE_REJECT_OR_ACCEPT_REQ((short)0x12e),
	FILE_PACKAGE((short)0x12f),
	FILE_CANCEL_SEND((short)0x130),
	FILE_CANCEL_RECEIVE((short)0x131),
	/// <summary>
	/// 好友上/下线通知（仅供引擎内部使用）
	/// </summary>
	FRIEND_ONLINE_NOTIFY((short)0x1f5),
	/// <summary>
	/// 请求/响应 获取用户的好友列表
	/// </summary>
	REQ_OR_RESP_FRIENDS((short)0x1f6),
	/// <summary>
	/// 群成员在线通知（仅供引擎内部使用）
	/// </summary>
	GROUP_MENBER_ONLINE_NOTIFY((short)0x25a),
	GROUP_MENBER_OFFLINE_NOTIFY((short)0x259),
	REQ_OR_RESP_GROUP_MEMBERS((short)0x25b),
	/// <summary>
	/// 向组内广播
	/// </summary>
	REQ_OR_NOTIFY_BROADCAST((short)0x25c),
	REQ_OR_NOTIFY_BROADCAST_BLOB((short) 0x25d),
	CONTACT_ONLINE((short)0x2be),
	CONTACT_OFFLINE((short)0x2bd),
	REQ_RESP_CONTACTMATE((short)0x2bf),
	CONTACT_BROADCAST((short)0x2c0),
	REQ_RESP_CONTACT((short)0x2c2)
	;

	/**
	 * The code carried on the wire. The constants only hold codes up to 0x2c2, which is well
	 * within short range.
	 */
	private short type;

	MessageType(short type)
	{
	    this.type = type;
	}

	public final short getType() {
		return type;
	}

	/**
	 * Returns the first constant whose code equals the argument, and null for an unknown code.
	 * Unknown codes are to be expected, so a null result must be handled.
	 */
	public static MessageType getMessageTypeByCode(short code) {
	    for (MessageType ld : MessageType.values()) {
	        if (ld.getType() == code) {
	            return ld;
	        }
	    }

	    return null;
	}

}
