package com.mivetec.es.communicate.framework;

/**
 * @ClassName: BasicEventListener
 * @Description: 基础事件（包括被推下线、被踢出）的监听者
 */
public interface BasicEventListener {
    /**
     * 被推下线通知（即被服务器的管理端推出）
     */
    void beingPushedOut();

    /**
     * 被踢出通知（即被新的客户端使用相同的身份登录，本地被顶出）
     */
    void beingKickedOut();
}
