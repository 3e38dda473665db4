package com.mivetec.es.communicate.framework.model;

import java.io.File;
import java.util.Date;

/**
 * ResumedFileItem,断点续传文件子项实体。
 * 
 */
public class ResumedFileItem {
	/**
	 * 获取投递ID。
	 * 
	 * @return 投递ID
	 */
	public String getAcceptID() {
		return acceptID;
	}

	/**
	 * 设置投递ID。
	 * 
	 * @param acceptID
	 *            投递ID
	 */
	public void setAcceptID(String acceptID) {
		this.acceptID = acceptID;
	}

	/**
	 * 获取项目中断时刻的时间。
	 * 
	 * @return 项目中断时刻的时间
	 */
	public Date getDisrupttedTime() {
		return disruptedTime;
	}

	/**
	 * 设置项目中断时刻的时间。
	 * 
	 * @param disruptedTime
	 *            项目中断时刻的时间
	 */
	public void setDisrupttedTime(Date disruptedTime) {
		this.disruptedTime = disruptedTime;
	}

	/**
	 * 获取每次读取文件的时候的读取长度。
	 * 
	 * @return 每次读取文件的时候的读取长度
	 */
	public int getFileItemSize() {
		return fileItemSize;
	}

	/**
	 * 设置每次读取文件的时候的读取长度。
	 * 
	 * @param fileItemSize
	 *            每次读取文件的时候的读取长度
	 */
	public void setFileItemSize(int fileItemSize) {
		this.fileItemSize = fileItemSize;
	}

	/**
	 * 获取文件名称，未设置时取原文件路径中的文件名。
	 * 
	 * @return 文件名称
	 */
	public String getFileName() {
		if (this.fileName == null)
			fileName = originFilePath
					.substring(originFilePath.lastIndexOf(File.separator) + 1);
		return fileName;
	}

	/**
	 * 设置文件名称。
	 * 
	 * @param fileName
	 *            文件名称
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 获取文件大小。
	 * 
	 * @return 文件大小
	 */
	public Long getFileSize() {
		return fileSize;
	}

	/**
	 * 设置文件大小。
	 * 
	 * @param fileSize
	 *            文件大小
	 */
	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * 获取当前已经传输出去的断点续传文件子项的序号。
	 * 
	 * @return 当前已经传输出去的断点续传文件子项的序号
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * 设置当前已经传输出去的断点续传文件子项的序号。
	 * 
	 * @param index
	 *            当前已经传输出去的断点续传文件子项的序号
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 获取本地文件保存路径。
	 * 
	 * @return 本地文件保存路径
	 */
	public String getLocalFileSavePath() {
		return this.localFileSavePath;
	}

	/**
	 * 设置本地文件保存路径。
	 * 
	 * @param localFileSavePath
	 *            本地文件保存路径
	 */
	public void setLocalFileSavePath(String localFileSavePath) {
		this.localFileSavePath = localFileSavePath;
	}

	/**
	 * 获取临时文件路径。
	 * 
	 * @return 临时文件路径
	 */
	public String getLocalTempFileSavePath() {
		return localTempFileSavePath;
	}

	/**
	 * 设置临时文件路径。
	 * 
	 * @param localTempFileSavePath
	 *            临时文件路径
	 */
	public void setLocalTempFileSavePath(String localTempFileSavePath) {
		this.localTempFileSavePath = localTempFileSavePath;
	}

	/**
	 * 获取发送者发送文件时候原文件的最后一次修改时间
	 * 
	 * @return 文件的最后一次修改时间
	 */
	public Date getOriginFileLastUpdateTime() {
		return originFileLastUpdateTime;
	}

	/**
	 * 设置发送文件的时候源文件的最后一次修改时间
	 * 
	 * @param originFileLastUpdateTime
	 *            文件的最后一次修改时间
	 */
	public void setOriginFileLastUpdateTime(Date originFileLastUpdateTime) {
		this.originFileLastUpdateTime = originFileLastUpdateTime;
	}

	/**
	 * 获取断点续传文件的原文件路径。
	 * 
	 * @return 断点续传文件的原文件路径
	 */
	public String getOriginFilePath() {
		return originFilePath;
	}

	

	/**
	 * 设置断点续传文件的原文件路径。
	 * 
	 * @param originFilePath
	 *            断点续传文件的原文件路径
	 */
	public void setOriginFilePath(String originFilePath) {
		this.originFilePath = originFilePath;
	}

	/**
	 * 获取断点续传文件子项的对应项目ID。
	 * 
	 * @return 断点续传文件子项的对应项目ID
	 */
	public String getProjectID() {
		return projectID;
	}

	/**
	 * 设置断点续传文件子项的对应项目ID。
	 * 
	 * @param projectID
	 *            断点续传文件子项的对应项目ID
	 */
	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	/**
	 * 获取断点续传文件的原文件发送者ID。
	 * 
	 * @return 断点续传文件的原文件发送者ID
	 */
	public String getSenderID() {
		return senderID;
	}

	/**
	 * 设置断点续传文件的原文件发送者ID。
	 * 
	 * @param senderID
	 *            断点续传文件的原文件发送者ID。
	 */
	public void setSenderID(String senderID) {
		this.senderID = senderID;
	}

	/**
	 * 获取已经传输出去的本文件的大小。
	 * 
	 * @return 已经传输出去的本文件的大小
	 */
	public long getTransferSize() {
		return transferSize;
	}

	/**
	 * 设置已经传输出去的本文件的大小。
	 * 
	 * @param transferSize
	 *            已经传输出去的本文件的大小
	 */
	public void setTransferSize(long transferSize) {
		this.transferSize = transferSize;
	}

	private String acceptID;
	private String senderID;

	private String projectID;

	private String originFilePath;

	private String localFileSavePath;

	private String localTempFileSavePath;
	private Date disruptedTime = new Date();

	private int index = 1;

	private int fileItemSize = 20480;

	private String fileName;

	private Long fileSize;

	private long transferSize;

	private Date originFileLastUpdateTime;

}
