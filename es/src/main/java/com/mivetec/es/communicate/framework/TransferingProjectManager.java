/*
 * Process-wide registry of transfer projects keyed by project ID, with every map access guarded by
 * one private lock object. Adding a project whose ID is already present replaces the earlier
 * entry.
 */
package com.mivetec.es.communicate.framework;

import com.mivetec.es.communicate.framework.model.TransferingProject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferingProjectManager {

	private static TransferingProjectManager instance=null;
	
	public static TransferingProjectManager getInstance()
	{
		if(instance==null)
			instance=new TransferingProjectManager();
		return instance;
	}
	
	private Map<String,TransferingProject> map=new HashMap<String,TransferingProject> ();
	
	public void add(TransferingProject tp)
	{
		synchronized(lock)
		{
			map.put(tp.getProjectId(), tp);
		}
	}
	
	public TransferingProject get(String projectID)
	{
		synchronized(lock)
		{
			return map.get(projectID);
		}
	}
	
	  public List<TransferingProject> getAll()
	  {
		  synchronized(lock)
		  {
			  // Returns a copy, so callers can iterate without holding the lock while other
			  // threads add or remove.
			  return new ArrayList<TransferingProject> (map.values());
		  }
	  }
	  /**
	   * Field initializers run at construction, so the lock exists before any method uses it even
	   * though it is declared below them.
	   */
	  private Object lock=new Object();
	  
	  public void remove(String id)
	  {
		  synchronized(lock)
		  {
			  map.remove(id);
		  }
	  }

}
