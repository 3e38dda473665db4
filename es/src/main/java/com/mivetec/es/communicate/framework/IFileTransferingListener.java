/*
 * Callbacks for the lifecycle of a file transfer. A start or resumed start passes the whole
 * TransferingProject, while progress, interruption and completion identify the transfer only by
 * its project ID. Progress reports packages sent against the total package count, and an
 * interruption carries a FileTransDisrupttedType reason plus a free-text remark.
 */
package com.mivetec.es.communicate.framework;

import com.mivetec.es.communicate.framework.model.TransferingProject;

public interface IFileTransferingListener {

	public void FileTransStarted(TransferingProject tp);
	
	public void fileResumedTransStarted(TransferingProject tp);//断点续传开始

	public void fileSendedProgress(String transingProjectID, long totalPackage,long sendedPackage);
	
	public void fileTransDisruptted(String transingProjectID, FileTransDisrupttedType disruptType,String relatedRemark);
	
	public void fileTransCompleted(String transingProjectID);
	

	/**
	 * Reasons an interrupted transfer reports; per their notes, some occur only on the sending
	 * side.
	 */
	public enum FileTransDisrupttedType {
		
        /**
         * 主动拒绝了接受对方发来的文件传送；接收端主动拒绝之；
         */
        RejectAccepting,
        
        /**
         * 主动取消了文件传送；在发送端才会出现，接收端是不出现的
         */
        ActiveCancel,
        
        /**
         * 目标方主动取消了传送
         */
        DestCancel,
        
        /**
         * 目标方拒绝接受，是由于目标方不在线造成的；在发送端才会出现，接收端是不出现的
         */
        DestOffline,
        
        /**
         * 本文件传送所使用的可靠点对点通道关闭了
         */
        ReliableP2PChannelClosed,
        
        /**
         * 自己这台机器掉线了
         */
        SelfOffline,
        
        /**
         * 内部错误。在自身机器上发生了内部错误造成了文件传送中断
         */
        InnerError,
        
        /**
         * 对方的内部错误，造成了本次文件传送的中断
         */
        DestInnerError,

	}
}
