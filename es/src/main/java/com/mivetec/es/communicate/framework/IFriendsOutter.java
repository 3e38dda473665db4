package com.mivetec.es.communicate.framework;

import java.util.List;

/**
 * Friend lists, and the listener for friends' connect and offline events.
 */
public interface IFriendsOutter {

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
	
	public void setFriendEventListener(FriendEventListener listener);
	
}
