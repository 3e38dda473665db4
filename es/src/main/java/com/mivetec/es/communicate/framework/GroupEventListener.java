package com.mivetec.es.communicate.framework;

/**
 * @ClassName: GroupEventListener
 * @Description: 组成员上/下线及组广播的监听者
 */
public interface GroupEventListener {
    void groupmateConnected(String userID);

    void groupmateOffline(String userID);

    /**
     * @param broadcasterID   广播者
     * @param groupID         组标识
     * @param informationType 自定义数据类型
     * @param content         广播的内容
     */
    void broadcastReceived(String broadcasterID, String groupID, int informationType, byte[] content);
}
