/*
 * Maps each message kind to a fixed integer code; getInformationTypeByCode scans values() in order
 * and returns null when no constant has the given code, for example 200.
 */
package com.mivetec.es.android.consts;

public enum InformationType {
	CHART(0),
	CLIENT_CALL_SERVER(100),//普通文本消息
	CLIENT_CALL_CLIENT(110),//普通文本消息
	SERVER_CALL_CLIENT(120),	
	CLIENT_SEND_BLOB_TO_SERVER(130),//字节流消息
	CLIENT_SEND_BLOB_TO_CLIENT(131),//字节流消息
	BROADCAST(150),
	FILE_TRANS_REQ(302);

	public static InformationType getInformationTypeByCode(int type)
	{
		for(InformationType it : InformationType.values())
		{
			if(it.getType() == type)
			{
				return it;
			}
		}
		
		return null;
	}
	private int type;

	public final int getType()
	{
		return type;
	}
	private InformationType(int type)
	{
		this.type = type;
	}
}
