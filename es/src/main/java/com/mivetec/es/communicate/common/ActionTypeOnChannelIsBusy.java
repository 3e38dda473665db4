/*
 * Defines what to do when the channel is busy, each constant carrying an int code that
 * getActionTypeByCode maps back to the constant.
 */
package com.mivetec.es.communicate.common;

/**
* @ClassName: ActionTypeOnChannelIsBusy
* @Description: 信道繁忙时采取的动作
*/
public enum ActionTypeOnChannelIsBusy
{
	/// <summary>
	/// 连续发送
	/// </summary>
	CONTINUE(0),
	/// <summary>
	/// 丢弃当前消息
	/// </summary>
	DISCARD(1);

	private int value;

	ActionTypeOnChannelIsBusy(int value)
	{
	    this.value = value;
	}

	public final int getValue() {
		return value;
	}

	/**
	 * Scans the two constants in order; any code other than 0 or 1 yields null, so callers must
	 * check the result.
	 */
	public static ActionTypeOnChannelIsBusy getActionTypeByCode(int code) {
	    for (ActionTypeOnChannelIsBusy ld : ActionTypeOnChannelIsBusy.values()) {
	        if (ld.getValue()==code) {
	            return ld;
	        }
	    }

	    return null;
	}

}
