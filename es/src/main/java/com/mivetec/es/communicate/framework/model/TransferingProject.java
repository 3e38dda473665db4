package com.mivetec.es.communicate.framework.model;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * TransferingProject,传输中的项目实体。
 * 
 */
public class TransferingProject {
	private String projectId;
	private String filePath;
	private String comment;
	private String sender;
	private String target;
	private SendingFileParas sendingFileParas;
	private long fileSize;
	private long transferSize;
	private String fileName;
	private String localSavePath;
	private short index;
	
	/**
	 * 获取当前已经传输出去的文件子项的序号。
	 * 
	 * @return 当前已经传输出去的文件子项的序号
	 */
	public short getIndex() {
		return this.index;
	}

	private boolean finished = false;

	/**
	 * 获取传输说明。
	 * 
	 * @return 传输说明
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * 获取文件传输目标。
	 * 
	 * @return 交接目标
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * 设置文件传输目标。
	 * 
	 * @param target
	 *            交接目标
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * 获取发送者。
	 * 
	 * @return 发送者
	 */
	public String getSender() {
		return sender;
	}

	/**
	 * 设置发送者。
	 * 
	 * @param sender
	 *            发送者
	 */
	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * 获取文件大小。
	 * 
	 * @return 文件大小
	 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * 设置文件大小。
	 * 
	 * @param fileSize
	 *            文件大小
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * 获取项目ID。
	 * 
	 * @return 项目ID
	 */
	public String getProjectId() {
		return projectId;
	}

	/**
	 * 获取文件名称。
	 * 
	 * @return 文件名称
	 */
	public String getFileName() {
		return this.fileName;
	}

	/**
	 * 获取本地保存路径。
	 * 
	 * @return 本地保存路径
	 */
	public String getLocalSavePath() {
		return this.localSavePath;
	}

	/**
	 * 设置本地保存路径。
	 * 
	 * @param localSavePath
	 *            本地保存路径
	 */
	public void setLocalSavePath(String localSavePath) {
		this.localSavePath = localSavePath;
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

	/**
	 * 获取此项目传输是否完成。
	 * 
	 * @return 此项目传输是否完成
	 */
	public boolean isFinish() {
		return finished;
	}

	/**
	 * TransferingProject构造函数。
	 * 
	 * @param projectId
	 *            项目ID
	 * @param filePath
	 *            文件路径
	 * @param sender
	 *            发送者
	 * @param target
	 *            交接目标
	 * @param comment
	 *            传输说明
	 * @param sendingFileParas
	 *            文件发送参数信息
	 * @throws IOException
	 */
	public TransferingProject(String projectId, String filePath, String sender,
			String target, String comment, SendingFileParas sendingFileParas)
			throws IOException {
		this.projectId = projectId;
		this.filePath = filePath;
		this.sender = sender;
		this.target = target;
		this.comment = comment;
		this.sendingFileParas = sendingFileParas;
		this.fileName = fileNameOf(filePath);

		if (this.sendingFileParas == null)
			this.sendingFileParas = new SendingFileParas();

		RandomAccessFile file = new RandomAccessFile(this.filePath, "r");
		long fileSize;
		try {
			fileSize = file.length();
		} finally {
			file.close();
		}
		if (fileSize > Integer.MAX_VALUE)
			throw new RuntimeException("The file is too large");
		this.fileSize = fileSize;

	}

	/**
	 * TransferingProject构造函数。
	 * 
	 * @param projectId
	 *            项目ID
	 * @param filePath
	 *            文件路径
	 * @param sender
	 *            发送者
	 * @param target
	 *            交接目标
	 * @param totalSize
	 *            总大小
	 * @param comment
	 *            传输说明
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public TransferingProject(String projectId, String filePath, String sender,
			String target, long totalSize, String comment)
			throws FileNotFoundException, IOException {
		this.projectId = projectId;
		this.filePath = filePath;
		this.sender = sender;
		this.target = target;
		this.comment = comment;
		this.fileName = fileNameOf(filePath);

		if (sendingFileParas == null)
			sendingFileParas = new SendingFileParas();

		this.fileSize = totalSize;

	}

	/** The last segment of the path, after its last '/' or, where it has none, its last '\\'. */
	private static String fileNameOf(String filePath) {
		if (filePath.contains("/"))
			return filePath.substring(filePath.lastIndexOf("/") + 1);
		else
			return filePath.substring(filePath.lastIndexOf("\\") + 1);
	}

	/**
	 * 获取文件的下一个数据块，作为下一个子项传输出去。
	 * 
	 * @return 文件的下一个数据块，传输完成时为空数组
	 * @throws IOException
	 */
	public byte[] getNextData() throws IOException {
		if (fileSize == transferSize) {
			finished = true;
			return new byte[0];
		}

		int readSize = (int) (fileSize - transferSize);
		if (readSize > sendingFileParas.getFilePackageSize())
			readSize = sendingFileParas.getFilePackageSize();

		byte[] tmp = new byte[readSize];
		// read only: the file being sent is neither changed nor made
		RandomAccessFile file = new RandomAccessFile(this.filePath, "r");
		try {
			file.seek(transferSize);
			file.readFully(tmp);
			this.transferSize = this.transferSize + readSize;
		} finally {
			file.close();
		}
		
		// 序号在0到255之间循环
		if (index >= 255)
			index = 0;
		else
			index = (short) (index + 1);
		return tmp;
	}
}
