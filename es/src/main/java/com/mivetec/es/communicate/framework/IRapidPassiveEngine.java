package com.mivetec.es.communicate.framework;

import android.content.Context;

import com.mivetec.es.communicate.framework.model.AgileIPE;
import com.mivetec.es.communicate.proto.RespLogon;

/**
 * @ClassName: IRapidPassiveEngine
 */
public interface IRapidPassiveEngine {
    /**
     * 获取当前对准的服务器地址
     *
     * @return
     */
    AgileIPE getServerAddress();

    /**
     * 获取连接状态
     *
     * @return
     */
    boolean connected();

    /**
     * 获取当前信道是否繁忙
     *
     * @return
     */
    boolean channelIsBusy();

    /**
     * Getter and setter for the system token. It is separate from the token argument of
     * initialize.
     */
    String getSystemToken();

    void setSystemToken(String systemToken);

    /**
     * 获取引擎当前登录成功的用户Id
     *
     * @return
     */
    String getCurrentUserID();

    /**
     * 获取心跳包的时间跨度（即每次时间间隔，单位是秒）
     *
     * @return
     */
    int getHeartBeatSpanInSecs();

    /**
     * 设置心跳包的时间跨度（即每次时间间隔，单位是秒）
     *
     * @param heartBeatSpanInSecs 单位是秒
     */
    void setHeartBeatSpanInSecs(int heartBeatSpanInSecs);


    /**
     * Sets the listener for engine-level events. Unlike the outters, this listener is set on the
     * engine itself.
     */
    void setEngineEventListener(EngineEventListener engineEventListener);

    /**
     * 获取同步等待响应超时的时候（单位是秒）
     */

    int getWaitResponseTimeoutInSecs();

    /**
     * 设置同步等待响应超时的时候（单位是秒）
     *
     * @param timeoutInSecs
     */
    void setWaitResponseTimeoutInSecs(int timeoutInSecs);

    /**
     * 访问Contacts相关的操作通道
     *
     * @return
     */
    IContactsOutter getContactsOutter();

    /**
     * 访问基础的操作通道
     *
     * @return
     */
    IBasicOutter getBasicOutter();

    /**
     * 访问自定义相关的操作通道
     *
     * @return
     */
    ICustomizeOutter getCustomizeOutter();

    /**
     * 访问好友相关的操作通道
     *
     * @return
     */
    @Deprecated
    IFriendsOutter getFriendsOutter();

    /**
     * 访问组消息的操作通道
     *
     * @return
     */
    @Deprecated
    IGroupOutter getGroupOutter();

    /**
     * 获取当前设置的自定义处理者
     *
     * @return
     */
    ICustomizeHandler getCustomizeHandler();


    /**
     * 访问文件相关的操作通道
     *
     * @return
     */
    IFileOutter getFileOutter();

    /**
     * 引擎的初始化方法
     *
     * @param host      服务器IP
     * @param token     设备 Token
     * @param userId    登录用户id
     * @param port      服务器端口号
     * @param handler   自定义消息处理器
     * @param mainContext 安卓环境下的上下文
     * @return
     */
    RespLogon initialize(String host, String token, String userId, int port, ICustomizeHandler handler, Context mainContext);

    /**
     * 关闭引擎，并终止心跳包的发送
     */
    void Close();


    /**
     * @param to             接收方用户ID
     * @param type           发送消息的数据类型(0~65535)
     * @param block          待发送或广播消息的byte数组
     * @param sessionId      会话ID值
     * @param priority       消息的优先级(0~5)
     * @param httpCallback   回调函数
     * @param state          回调函数中的自定义数据
     */
    void sendMessage(String to, int type, byte[] block, String sessionId,
                     int priority, ResultHandler httpCallback, Object state);

    /**
     * @param to        接收方用户ID
     * @param type      发送消息的数据类型(0~65535)
     * @param block     待发送或广播消息的byte数组
     * @param sessionId 会话ID值
     */
    void sendMessage(String to, int type, byte[] block, String sessionId);

    /**
     * @param to        接收方用户ID
     * @param type      发送消息的数据类型(0~65535)
     * @param block     待发送或广播消息的byte数组
     * @param sessionId 会话ID值
     * @param priority  消息的优先级(0~5)
     */
    void sendMessage(String to, int type, byte[] block, String sessionId, int priority);
}
