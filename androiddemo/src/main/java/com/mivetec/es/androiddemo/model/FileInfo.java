package com.mivetec.es.androiddemo.model;

import com.mivetec.es.communicate.framework.model.TransferingProject;

/**
 * One file row of the chat screen: the file, its transfer project and who sends it.
 */
public class FileInfo {

	private String fileName;

	private String projectID;

	private String senderID;

	private TransferingProject resumedFileItem;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public String getSenderID() {
		return senderID;
	}

	public void setSenderID(String senderID) {
		this.senderID = senderID;
	}

	public void setResumedFileItem(TransferingProject resumedFileItem) {
		this.resumedFileItem = resumedFileItem;
	}
}
