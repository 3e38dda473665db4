/*
 * Holds the engine's settings: server host and port, message timeout, maximum user Id length,
 * reconnect and heartbeat intervals, current user Id and system token. The constructor takes only
 * host and port, and the other fields start at their defaults or null. Setters store values
 * without any checks, and clone builds an independent copy field by field.
 */
package com.mivetec.es.communicate.core;

/**
 * @ClassName: Configuration
 * @Description: 协同引擎的配置参数类
 */
public class Configuration implements Cloneable {
    /**
     * 通信服务器的IP地址（或域名）
     */
    private String host;
    /**
     * 通信服务器的端口号
     */
    private int port;
    /**
     * 消息超时的秒数（对于异步/同步的联合调用，相当于等待响应的最大时长）
     */
    private int messageTimeOut = 30;
    /**
     * 服务器允许用户Id的最大长度（这一配置需要同通信服务器的相关配置一致）
     */
    private byte maxLengthOfUserId = 11;

    /**
     * 重连间隔时长（单位是秒）
     */
    private int reconnectInterval = 5;

    /**
     * Null until setCurrentUserId is called; the constructor does not set it.
     */
    private String currentUserId;

    private String systemToken;

    /**
     * Always returns 0; no field backs this value.
     */
    public byte getMessageHeaderLength() {
        return 0;
    }

    public String getSystemToken() {
        return systemToken;
    }

    public void setSystemToken(String systemToken) {
        this.systemToken = systemToken;
    }

    /**
     * 心跳间隔时长（单位是秒）
     */

    private int heartBeatInterval = 5;

    /**
     * Only host and port are set here; for example, a fresh instance has messageTimeOut 30,
     * maxLengthOfUserId 11, reconnectInterval 5 and heartBeatInterval 5.
     */
    public Configuration(String ip, int port) {
        this.host = ip;
        this.port = port;
    }

    public int getHeartBeatInterval() {
        return heartBeatInterval;
    }

    /**
     * 设置心跳间隔时长（单位是秒）
     *
     * @param heartBeatInterval
     */
    public void setHeartBeatInterval(int heartBeatInterval) {
        // Stored as given: zero or negative values are not rejected here.
        this.heartBeatInterval = heartBeatInterval;
    }

    public int getReconnectInterval() {
        return reconnectInterval;
    }

    public void setReconnectInterval(int reconnectInterval) {
        this.reconnectInterval = reconnectInterval;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 获取消息超时的秒数（对于异步/同步的联合调用，相当于等待响应的最大时长）
     *
     * @return
     */
    public int getMessageTimeOut() {
        return messageTimeOut;
    }

    /**
     * 设置消息超时的秒数
     *
     * @param messageTimeOut
     */
    public void setMessageTimeOut(int messageTimeOut) {
        this.messageTimeOut = messageTimeOut;
    }

    /**
     * 获取服务器允许的用户Id的最大长度（这一配置需要同通信服务器的相关配置一致）
     */
    public byte getMaxLengthOfUserId() {
        return maxLengthOfUserId;
    }

    /**
     * 设置服务器允许的用户Id的最大长度（这一配置需要同通信服务器的相关配置一致）
     *
     * @param maxLength
     */
    public void setMaxLengthOfUserId(byte maxLength) {
        // The byte type caps the length at 127.
        this.maxLengthOfUserId = maxLength;
    }

    /**
     * Builds a new instance through the constructor instead of Object.clone and copies the other
     * six fields through their setters. Any field added to this class must also be copied here, or
     * the copy silently keeps that field's default. The two String fields are shared, which is
     * harmless because strings are immutable.
     */
    @Override
    public Configuration clone() {
        Configuration conf = new Configuration(host, port);
        conf.setSystemToken(systemToken);
        conf.setCurrentUserId(currentUserId);
        conf.setHeartBeatInterval(heartBeatInterval);
        conf.setMessageTimeOut(messageTimeOut);
        conf.setReconnectInterval(reconnectInterval);
        conf.setMaxLengthOfUserId(maxLengthOfUserId);
        return conf;
    }
}
