package com.mivetec.es.communicate.common;

/**
 * 常量配置
 */
public class Consts {
	
	/**
	 * 系统Id
	 */
	public static final String SYSTEM_ID = "_0";
	
	/**
	 * 请求超时的阈值，单位为毫秒
	 */
	public static final int OVERTIME = 2000;
	
	/**
	 * 动态缓冲区增长的步长，单位为字节
	 */
	public static final int DYNAMIC_BUFFER_LEN = 128;
}
