package com.mivetec.es.communicate.framework;

import com.mivetec.es.communicate.framework.model.SendingFileParas;
import com.mivetec.es.communicate.framework.model.TransferingProject;

import java.util.List;

/**
 * @ClassName: IFileOutter
 * 文件收发类
 */
public interface IFileOutter {

    /**
     * 启动文件发送
     *
     * @param to       接收方用户ID
     * @param filePath 要发送文件的本地路径
     * @param paras    发送文件参数设置
     * @return 工程编号
     */
    String beginSendFile(String to, String filePath, SendingFileParas paras, String remarks);

    /**
     * 启动文件发送
     *
     * @param to       接收方用户ID
     * @param filePath 要发送文件的本地路径
     * @return 工程编号
     */
    String beginSendFile(String to, String filePath, String remarks);


    /**
     * 接受并开启文件接收
     *
     * @param transferId 传输工程ID
     * @param filePath   要保存文件的路径
     */
    void beginReceiveFile(String transferId, String filePath);

    /**
     * 接受并开启文件接收
     *
     * @param transferId 传输工程ID
     * @param filePath   要保存文件的路径
     * @param isTransGo  是否续传
     */
    void beginReceiveFile(String transferId, String filePath, boolean isTransGo);

    /**
     * 拒绝接收文件接收
     *
     * @param transferId 传输工程ID
     */
    void rejectFile(String transferId);

    /**
     * 拒绝接收文件接收
     *
     * @param transferId 传输工程ID
     */
    void rejectFile(String transferId, String reason);

    /**
     * 获取与指定用户相关的所有传输工程ID列表
     *
     * @param partnerId
     * @return
     */
    List<String> getTransferingAbout(String partnerId);

    /**
     * 获取指定的传输工程
     *
     * @param transferId
     * @return
     */
    TransferingProject getTransferingProject(String transferId);

    /**
     * 取消指定ID的传输工程(文件传输)
     *
     * @param transferId 传输工程ID
     */
    void cancelTransfering(String transferId);

    /**
     * 取消指定ID的传输工程(文件传输)
     *
     * @param transferId 传输工程ID
     * @param reason     原因
     */
    void cancelTransfering(String transferId, String reason);

    /**
     * 取消指定用户相关的传输工程
     *
     * @param partnerId 对端用户ID
     */
    void cancelTransferingAbout(String partnerId);

    /**
     * 取消所有的传输工程
     */
    void cancelAllTransfering();

    /**
     * 设置文件传输的事件
     *
     * @param fileEventListener
     */
    void setFileEventListener(FileEventListener fileEventListener);
}
