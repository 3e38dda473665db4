package com.mivetec.es.communicate.framework;

/**
 * onAction receives one of the ACTION_* codes from 1 to 5; no other value is defined here.
 */
public interface OnActionListener {
    int ACTION_HEART_BEAT = 1;//处理心跳的连接情况 = 1

    int ACTION_RECONNECTION = 2;//重连

    int ACTION_DISCONNECTION = 3;//网络断开或者服务器主动断开

    int ACTION_RECONNECT_SUCCESS = 4;//长连接连接成功

    int ACTION_RECONNECT_COMPLETED = 5;// 彻底长连接连接成功

    /**
     * 动作回调，参数为上面的 ACTION_* 常量
     */
    void onAction(Integer action);
}
