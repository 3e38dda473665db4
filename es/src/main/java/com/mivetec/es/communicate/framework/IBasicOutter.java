package com.mivetec.es.communicate.framework;

import com.mivetec.es.communicate.framework.model.AgileIPE;

import java.util.List;

/**
 * @ClassName: IBasicOutter
 * @Description: 基础通信外观(static)
 */
public interface IBasicOutter {
    /**
     * 获取本机的IP地址
     *
     * @return 返回本机的IP地址
     */
    AgileIPE getMyIPE();

    /**
     * 获取所有在线用户.
     *
     * @return 返回在线用户列表
     */
    List<String> getAllOnlineUsers();

    /**
     * 查询指定用户是否在线
     *
     * @param userId 待查询的用户标识
     * @return 返回true表示在线，false表示当前不在线
     */
    boolean isUserOnline(String userId);

    /**
     * 从本机Ping服务器
     *
     * @return 返回-1表示与服务器失去连接，否则是返回ping服务器的往返时间(即ping值, 精度为毫秒)
     */
    int ping();

    /**
     * 从本机Ping对方.
     *
     * @param userId 目标用户标识
     * @return 返回-1表示与服务器失去连接，否则是本机与对方之间的往返用时(精度为毫秒)
     */
    @SuppressWarnings("static-access")
    int ping(String userId);

    /**
     * 在线踢人
     *
     * @param kickedUserId 待踢人的用户id
     */
    @SuppressWarnings("static-access")
    void kickOut(String kickedUserId);

    /**
     * 传递引擎心跳消息（为了让客户端切换至后台运行）
     */
    void sendHeartBeatMessage();

    /**
     * Registers the receiver for the push-out and kick-out notifications declared in
     * BasicEventListener.
     */
    void addBasicEventListener(BasicEventListener basicEventListener);
}
