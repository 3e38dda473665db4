package com.mivetec.es.communicate.framework;

import com.mivetec.es.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.es.communicate.framework.model.GroupMates;

/**
 * @ClassName: IGroupOutter
 * @Description: 组外观的接口(static)
 */
public interface IGroupOutter {

    /**
     * 获取组的成员列表
     *
     * @param groupId 组号
     * @return 返回组的成员
     */
    public GroupMates getGroupMembers(String groupId);


    /**
     * 向本组内的所有成员发送广播消息
     *
     * @param groupId     组标识
     * @param type        自定义数据类型
     * @param block       待人工广播的内容
     * @param actionBusy  遭遇信道繁忙时采取的措施
     */
    public void broadcast(String groupId, int type, byte[] block, ActionTypeOnChannelIsBusy actionBusy);

    /**
     * 向通信服务器发送BLOB消息，进行服务器端转发
     *
     * @param groupId     组标识
     * @param type        自定义数据类型
     * @param block       待人工广播的内容
     * @param actionBusy  遭遇信道繁忙时采取的措施
     * @param blobKey     Blob标识
     * @param blobTag     Blob标签
     */
    public void broadcastBlob(String groupId, int type, byte[] block, String blobKey, int blobTag, ActionTypeOnChannelIsBusy actionBusy);


    /**
     * 设置收到来自组成员广播消息所要触发的事件（自解析）
     *
     * @param groupEventListener
     */
    public void setGroupEventListener(GroupEventListener groupEventListener);




}
