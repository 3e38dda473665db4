/*
 * Bundles a transferring project with a disruption time and a transfer size. The project can be
 * supplied through the constructor or replaced later by its setter.
 */
package com.mivetec.es.communicate.framework.model;

import java.util.Date;

public class ResumedProjectItem {
	/**
	 * Only the project is set here, so the time starts null and the size 0.
	 */
	public ResumedProjectItem(TransferingProject transferingProject) {
		this.transferingProject = transferingProject;
	}

	private TransferingProject transferingProject;
	private Date disrupttedTime;
	/**
	 * A plain long with no range check, so any value, negative included, is kept as given.
	 */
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

	public void setDisrupttedTime(Date disrupttedTime) {
		this.disrupttedTime = disrupttedTime;
	}

	public void setTransferingProject(TransferingProject transferingProject) {
		this.transferingProject = transferingProject;
	}

	public void setTransferSize(long transferSize) {
		this.transferSize = transferSize;
	}
}
