/*
 * Converts text to an int with 0 as fallback; blank text skips parsing, so only malformed text
 * prints a stack trace.
 */
package com.mivetec.es.communicate.utils;

public class NumberUtils {
	/**
	 * 获取数字的整形值
	 * 
	 * @param value 要转换的值
	 * @return 转换后的值（如果转换不成功，则返回0）
	 */
	public static int getInt(String value)
	{
		int re = 0;

		if (!StringUtils.isBlank(value))
		{
			try
			{
				re = Integer.valueOf(value);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return re;
	}
}
