package com.mivetec.es.communicate.framework;

/**
 * @ClassName: ContactsEventListener
 * @Description: 联系人事件的监听者
 */
public interface ContactsEventListener {
    /**
     * 联系人上线通知
     *
     * @param userId
     */
    void contactsConnected(String userId);

    /**
     * 联系人下线通知
     *
     * @param userId
     */
    void contactsOffline(String userId);

    /**
     * 收到联系人的广播消息（无该消息类型的处理者）
     *
     * @param channelId
     * @param sender
     * @param type
     * @param block
     */
    void broadcastReceived(String channelId, String sender, int type, byte[] block);
}
