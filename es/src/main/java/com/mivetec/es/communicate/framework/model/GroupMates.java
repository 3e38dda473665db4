/*
 * Mutable holder for two string lists, online and offline mates. The setters store the caller's
 * list references and the getters hand those same references back.
 */
package com.mivetec.es.communicate.framework.model;

import java.util.List;

public class GroupMates
{
	/**
	 * Both lists stay null until their setter is called.
	 */
	private List<String>	onlineMates;
	private List<String>	offlineMates;

	public List<String> getOnlineMates()
	{
		return onlineMates;
	}

	public void setOnlineMates(List<String> onlineMates)
	{
		this.onlineMates = onlineMates;
	}

	public List<String> getOfflineMates()
	{
		return offlineMates;
	}

	public void setOfflineMates(List<String> offlineMates)
	{
		this.offlineMates = offlineMates;
	}
}
