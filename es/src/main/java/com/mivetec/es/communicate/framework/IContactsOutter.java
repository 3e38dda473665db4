package com.mivetec.es.communicate.framework;

import com.mivetec.es.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.es.communicate.framework.model.GroupMates;

import java.util.List;

/**
 * @ClassName: IContactsOutter
 * @Description: 联系人外观的接口(static)
 */
public interface IContactsOutter {
    /**
     * 获取用户的联系人列表（包括在线的与离线的）
     *
     * @return 返回联系人的集合
     */
    List<String> getContacts();

    /**
     * 获取所有在线的联系人
     *
     * @return
     */
    List<String> getAllOnlineContacts();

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
     * 设置收到来自联系人的广播消息所要触发的事件（自解析）
     *
     * @param contactsEventListener
     */
    public void setContactsEventListener(ContactsEventListener contactsEventListener);

}
