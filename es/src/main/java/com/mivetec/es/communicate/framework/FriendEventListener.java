package com.mivetec.es.communicate.framework;

/**
 * @ClassName: FriendEventListener
 * @Description: 好友上/下线事件的监听者
 */
public interface FriendEventListener {
    /**
     * 好友上线通知
     * @param userID
     */
    void friendConnected(String userID);

    /**
     * 好友掉线通知
     * @param userID
     */
    void friendOffline(String userID);
}
