/*
 * Holds two file-sending settings: a package size and a sending span in milliseconds.
 */
package com.mivetec.es.communicate.framework.model;

public class SendingFileParas
{
	/**
	 * Field initializers run for both constructors, so 2048 and 0 are what the no-argument
	 * constructor leaves.
	 */
	private int	filePackageSize		= 2048;
	private int	sendingSpanInMSecs	= 0;

	public SendingFileParas()
	{

	}

	/**
	 * Both values replace the defaults as given; zero or negative numbers are not rejected.
	 */
	public SendingFileParas(int filePackageSize, int sendingSpanInMSecs)
	{
		this.filePackageSize = filePackageSize;
		this.sendingSpanInMSecs = sendingSpanInMSecs;
	}

	public int getFilePackageSize()
	{
		return filePackageSize;
	}

	public int getSendingSpanInMSecs()
	{
		return sendingSpanInMSecs;
	}

	public void setFilePackageSize(int filePackageSize)
	{
		this.filePackageSize = filePackageSize;
	}

	public void setSendingSpanInMSecs(int sendingSpanInMSecs)
	{
		this.sendingSpanInMSecs = sendingSpanInMSecs;
	}
}
