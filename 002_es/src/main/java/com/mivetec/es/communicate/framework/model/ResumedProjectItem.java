package com.mivetec.es.communicate.framework.model;

import java.util.Date;

public class ResumedProjectItem {
	public ResumedProjectItem(TransferingProject transferingProject) {
		this.transferingProject = transferingProject;
	}

	private TransferingProject transferingProject;
	private Date disrupttedTime;
	private long transferSize;

	public Date getDisrupttedTime() {
		return this.disrupttedTime;
	}

	public TransferingProject getTransferingProject() {
		return this.transferingProject;
	}

	public long getTransferSize() {
		return this.transferSize;
	}

	public void setDisrupttedTime(Date paramDate) {
		this.disrupttedTime = paramDate;
	}

	public void setTransferingProject(TransferingProject paramTransferingProject) {
		this.transferingProject = paramTransferingProject;
	}

	public void setTransferSize(long paramLong) {
		this.transferSize = paramLong;
	}
}
