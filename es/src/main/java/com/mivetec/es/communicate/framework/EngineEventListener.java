package com.mivetec.es.communicate.framework;

import com.mivetec.es.communicate.proto.RespLogon;

/**
 * @ClassName: EngineEventListener
 * @Description: 引擎事件（断线、重连及带标签的消息）的监听者
 */
public interface EngineEventListener {
    /**
     * 与服务器的连接断开
     */
    void connectionInterrupted();

    /**
     * 开始重连
     */
    void connectionRebuildStart();

    /**
     * 重连后重新登录完成
     *
     * @param logonResp 登录结果
     */
    void relogonCompleted(RespLogon logonResp);

    /**
     * 收到sendMessage发来的消息
     *
     * @param sourceUserID    发送者
     * @param informationType 自定义数据类型
     * @param message         消息内容
     * @param tag             消息标签
     */
    void messageReceived(String sourceUserID, int informationType, byte[] message, String tag);
}
