/*
 * Maps each kind of message to a fixed integer code, so a constant can be turned into its code and
 * a code read back into its constant.
 */
package com.mivetec.es.androiddemo.model;

public enum InformationType {
    CHART(0),
    /**
     * 客户端请求服务器
     */
    CLIENT_CALL_SERVER(100),
    /**
     * 客户端请求客户端
     */
    CLIENT_CALL_CLIENT(110),
    /**
     * 服务器请求客户端
     */
    SERVER_CALL_CLIENT(120),
    /**
     * 客户端向服务器发送消息
     */
    CLIENT_SEND_BLOB_TO_SERVER(130),
    /**
     * 客户端向客户端发送消息
     */
    CLIENT_SEND_BLOB_TO_CLIENT(131),
    /**
     * 服务器广播
     */
    BROADCAST(150),
    /**
     * 请求服务器传输文件
     */
    FILE_TRANS_REQ(302);

    /**
     * 类型代码
     */
    private int type;

    /**
     * 通过类型代码查找信息类型
     *
     * @param type 类型代码
     * @return 信息类型，未找到时为null
     */
    public static InformationType getInformationTypeByCode(int type) {
        // Scans all constants in declaration order; the codes differ, so at most one matches, e.g.
        // 131 gives CLIENT_SEND_BLOB_TO_CLIENT.
        for (InformationType currType : InformationType.values()) {
            if (currType.getType() == type) {
                return currType;
            }
        }
        // Any code not listed, such as 200, returns null, which callers must check.
        return null;
    }

    InformationType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
