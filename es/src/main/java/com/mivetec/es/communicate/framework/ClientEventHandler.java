package com.mivetec.es.communicate.framework;

/**
 * Callbacks from the communication layer for errors, connection state changes and message arrival.
 */
public interface ClientEventHandler {


	/**
	 * 错误异常捕获处理
	 * 
	 * @param t
	 */
	void exceptionCaught(Throwable t);

	/**
	 * 通信连接状态改变执行
	 * @param connected
	 */
	void connectionStateChanges(boolean connected);
	
	/**
	 * 收到了普通的文本消息，需要在其他线程调用它，但不可以阻塞调用
	 */
	void dispatcherMessage();
	
}
