/*
 * Static helpers that forward global settings to the Header and ClientCnxn classes; an exception
 * from setting the user ID length is only printed, never rethrown.
 */
package com.mivetec.es.communicate.utils;

import com.mivetec.es.communicate.core.ClientCnxn;
import com.mivetec.es.communicate.proto.Header;

public class GlobalUtil {
	/**
	 * 设置发送端最大的名称长度
	 * 
	 * @param num 长度
	 */
	public static void setMaxLengthOfUserID(byte num)
	{
		try {
			Header.SetMaxLengthOfUserID(num);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 设置发送端超时时间时秒
	 * @param second
	 */
	public static void setTimeOutSecond(int second)
	{
		ClientCnxn.setTimeOutSecond(second);
	}
}
