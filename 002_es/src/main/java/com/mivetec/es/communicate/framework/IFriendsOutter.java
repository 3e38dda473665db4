package com.mivetec.es.communicate.framework;

import java.util.List;

/**
 * Friend presence notifications, friend lists, and listener registration for connect and offline
 * events.
 */
public interface IFriendsOutter {

	/**
     * 好友上线通知
     * @param userID
     */
	public void friendConnected(String userID);

	/**
     * 好友掉线通知
     * @param userID
     */
	public void friendOffline(String userID);

    /**
     * 获取所有在线的好友
     * @return
     */
	public List<String> getAllOnlineFriends();

	/**
     * 取出所有好友
     * @param userID
     * @return
     */
	public List<String> getFriends(String userID);
	
	public void addFriendConnectedListener(EventListener listener);

	public void addFriendOfflineListener(EventListener listener);
	
}
