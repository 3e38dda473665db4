package com.mivetec.es.communicate.framework;

import com.mivetec.es.communicate.framework.model.TransferingProject;

/**
 * Only the request, response and start callbacks receive the TransferingProject. Progress,
 * interruption and completion identify the project by transferId alone.
 */
public interface FileEventListener {

    void fileRequestReceived(TransferingProject tp);

    /**
     * 接收到好友响应
     *
     * @param tp     传输工程
     * @param accept 是否接受
     */
    void fileResponseReceived(TransferingProject tp, boolean accept);

    void fileTransStarted(TransferingProject tp);

    /**
     * 续传文件开始
     *
     * @param tp 传输工程
     */
    void fileResumedTransStarted(TransferingProject tp);

    /**
     * 文件发送进度
     *
     * @param transferId 传输工程ID
     * @param totalSize  文件总大小
     * @param readLength 读取字节数量
     */
    void fileSendedProgress(String transferId, long totalSize, long readLength);

    void fileTransDisruptted(String transferId, FileTransDisrupttedType type, String reason);

    /**
     * 接收端接收文件完成
     *
     * @param transferId 传输工程ID
     */
    void fileTransCompleted(String transferId);


    /**
     * Passed to fileTransDisruptted together with a free-text reason. The constant names are the
     * only definition of each case.
     */
    enum FileTransDisrupttedType {
        RejectAccepting,
        ActiveCancel,
        DestCancel,
        DestOffline,
        ReliableP2PChannelClosed,
        SelfOffline,
        InnerError,
        DestInnerError
    }
}
