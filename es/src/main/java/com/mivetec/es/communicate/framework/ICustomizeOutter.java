package com.mivetec.es.communicate.framework;

import com.mivetec.es.communicate.common.ActionTypeOnChannelIsBusy;

/**
 * @ClassName: ICustomizeOutter
 * @Description:发送定义类型数据的外观(static)
 */
public interface ICustomizeOutter {
    /**
     * 向通信服务器发送自定类型消息
     *
     * @param type  自定义数据类型
     * @param block 待转发的内容
     */
    void send(int type, byte[] block);

    /**
     * 向对端发送自定类型消息
     *
     * @param to    接收的目标用户Id
     * @param type  自定义数据类型
     * @param block 待转发的内容
     */
    void send(String to, int type, byte[] block);

    /**
     * 向通信服务器发送自定类型消息，并等待返回结果
     *
     * @param type  自定义数据类型
     * @param block 待转发的内容
     * @return 返回结果的内容
     */
    byte[] query(int type, byte[] block);

    /**
     * 向对端发送自定类型消息
     *
     * @param to    接收的目标用户Id
     * @param type  自定义数据类型
     * @param block 待转发的内容
     * @param reliable 可靠异步通信
     * @param actionBusy 信道繁忙动作
     */
    void send(String to, int type, byte[] block, boolean reliable, ActionTypeOnChannelIsBusy actionBusy);

    /**
     * 向对端发送自定类型消息(可靠型但不支持队列发送)
     *
     * @param to    接收的目标用户Id
     * @param type  自定义数据类型
     * @param block 待转发的内容
     */
    void sendCertainly(String to, int type, byte[] block);

    /**
     * 向对端发送BLOB消息
     *
     * @param to    接收的目标用户Id
     * @param type  自定义数据类型
     * @param block 待转发的内容
     * @param tag   消息标签
     */
    void sendBlob(String to, int type, byte[] block, int tag);

    /**
     * 向目标用户发起同步查询
     *
     * @param to   接收的目标用户Id
     * @param type 自定义数据类型
     * @param req  待转发的内容
     * @return 返回
     */
    byte[] query(String to, int type, byte[] req);
}
