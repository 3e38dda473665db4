package com.mivetec.es.communicate.framework;

import com.mivetec.es.communicate.core.Configuration;

/**
 * @ClassName: ICustomizeHandler
 * @Description: 自定义消息的处理者
 */
public interface ICustomizeHandler {
    /**
     * 发现新消息时所采取的动作（一般是本地的一些处理）
     *
     * @param sender 消息发起者
     * @param type   自定义数据类型
     * @param block  待发送或广播的内容
     */
    void handleInformation(String sender, int type, byte[] block);
    /**
     * 发现新消息时所采取的动作（一般是对消息发起者的响应）
     *
     * @param sender 消息发起者
     * @param type   自定义数据类型
     * @param block  待发送或广播的内容
     * @return 返回处理结果
     */
    byte[] handleQuery(String sender, int type, byte[] block);

    /**
     * 返回当前的用户配置
     * @return
     */
    Configuration getUserConfiguration();

    /**
     * 设置用户配置
     * @param userConfiguration
     */
    void setUserConfiguration(Configuration userConfiguration);
}
