/*
 * Drives file-transfer control on the client side. It registers projects in the shared
 * TransferingProjectManager registry and sends offer, accept, reject and cancel messages as
 * Packets through the engine's connection. It also acts as a transfer listener and passes start,
 * progress, completion and disruption events on to its own registered listeners. init must run
 * before any message is built, because the current user ID is read from the engine once and
 * cached. RapidPassiveEngine does this after logon. Every method that takes a projectID looks the
 * project up in the registry, so the project must already be registered there.
 */
package com.mivetec.es.communicate.framework.impl;

import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.framework.IFileOutter;
import com.mivetec.es.communicate.framework.IFileTransferingListener;
import com.mivetec.es.communicate.framework.TransferingProjectManager;
import com.mivetec.es.communicate.framework.model.SendingFileParas;
import com.mivetec.es.communicate.framework.model.TransferingProject;
import com.mivetec.es.communicate.proto.CancleFileTransferMessage;
import com.mivetec.es.communicate.proto.FileTransferMessage;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.proto.RespSendFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FileOutter implements IFileOutter,IFileTransferingListener{

	/**
	 * Source of the connection used for every outgoing packet and of the user ID cached in init.
	 */
	private RapidPassiveEngine engine;
	
	/**
	 * Null until init runs; it is the sender field of every message built here and decides the
	 * direction in cancelTransfering.
	 */
	private String currentUserID;
	
	/**
	 * Listeners are notified in registration order; setOnFileTransferingListener keeps out
	 * duplicates.
	 */
	private List<IFileTransferingListener> listeners = new ArrayList<IFileTransferingListener>();
	
	public FileOutter(RapidPassiveEngine engine)
	{
		this.engine = engine;
	}
	
	public void init()
	{
		currentUserID = engine.getCurrentUserID();
	}
	
	/**
	 * Same as the three-argument overload with allowResume set to true.
	 */
	public void beginReceiveFile(String projectID, String savePath) {
		beginReceiveFile(projectID, savePath, true);
	}
	
	/**
	 * Stores savePath on the registered project, then replies to the project's sender with
	 * RespSendFile carrying the byte 1 (rejectFile sends 0) and the project's transfer size.
	 */
	public void beginReceiveFile(String projectID, String savePath, boolean allowResume) {
		int messageID = RapidPassiveEngine.getMessageID();
		
		TransferingProject project = TransferingProjectManager.getInstance().get(projectID);
		project.setLocalSavePath(savePath);
		
		RespSendFile responseMsg = new RespSendFile(messageID, currentUserID, project.getSenderID(), (byte)1, projectID, project.getTransferSize(),"");
		Packet requestPacket = new Packet(responseMsg,null);
		engine.getCnxn().submitRequest(requestPacket, true);
	}


	/**
	 * The project is added to the registry before the offer is submitted, so it can already be
	 * found when the reply arrives. The returned ID is a new random UUID.
	 */
	public String beginSendFile(String accepterID, String filename, SendingFileParas para, String userTag) {
		String projectID = UUID.randomUUID().toString();
		File file = new File(filename);
		
		if(para==null)
			para = new SendingFileParas();
		
		// The local user is the sender. file.length() is 0 for a path that does not exist, and
		// that 0 is what gets sent.
		TransferingProject project = new TransferingProject(projectID,filename,currentUserID,accepterID,file.length(),"");
		TransferingProjectManager.getInstance().add(project);
		
		int messageID = RapidPassiveEngine.getMessageID();
		
		FileTransferMessage msg = new FileTransferMessage(messageID, currentUserID, accepterID, filename, projectID, file.length(), userTag);
		Packet requestPacket = new Packet(msg,null);
		engine.getCnxn().submitRequest(requestPacket,true);
		
		return projectID;
	}
	
	/**
	 * Cancels every registered project, whether sending or receiving, with an empty cause.
	 */
	public void cancelAllTransfering() {
		List<TransferingProject> projects = TransferingProjectManager.getInstance().getAll();
		
		if(projects!=null&&projects.size()>0)
		{
			for(TransferingProject project : projects)
			{
				cancelTransfering(project.getProjectID(), "");
			}
		}
	}
	
	public void cancelTransfering(String projectID) {
		cancelTransfering(projectID, "");
	}

	/**
	 * The message type and target depend on which side the local user is on. Example: sender A,
	 * accepter B, current user B gives CANCLE_RECORD sent to A. If the current user is A, it gives
	 * CANCLA_SEND sent to B.
	 */
	public void cancelTransfering(String projectID, String cause) {
		TransferingProject project = TransferingProjectManager.getInstance().get(projectID);
		
		MessageType type = MessageType.CANCLA_SEND;
		String destUserID = project.getAccepterID();
		
		if(project.getAccepterID().equals(currentUserID))
		{
			type = MessageType.CANCLE_RECORD;
			destUserID = project.getSenderID();
		}
		
		CancleFileTransferMessage msg = new CancleFileTransferMessage(RapidPassiveEngine.getMessageID(), currentUserID, destUserID, type, cause, (byte)0, projectID);
		Packet requestPacket = new Packet(msg, null);
		engine.getCnxn().submitRequest(requestPacket, true);
	}
	
	/**
	 * Matches only projects whose accepter is UserID, so projects where UserID is the sender are
	 * left alone.
	 */
	public void cancelTransferingAbout(String UserID) {
		List<TransferingProject> projects = TransferingProjectManager.getInstance().getAll();
		
		if(projects!=null&&projects.size()>0)
		{
			for(TransferingProject project : projects)
			{
				if(project.getAccepterID().equals(UserID))
					cancelTransfering(project.getProjectID(), "");
			}
		}
	}

	/**
	 * Resumed starts are reported to listeners as ordinary FileTransStarted calls. A null project
	 * is ignored.
	 */
	public void fileResumedTransStarted(TransferingProject project) {
		if(project!=null)
		{
			for(IFileTransferingListener listener : listeners)
			{
				listener.FileTransStarted(project);
			}
		}
	}

	/**
	 * Progress for a projectID that is no longer in the registry is dropped.
	 */
	public void fileSendedProgress(String projectID, long totalSize, long transferedSize) {
		TransferingProject project = TransferingProjectManager.getInstance().get(projectID);
		
		if(project!=null)
		{
			for(IFileTransferingListener listener : listeners)
			{
				listener.fileSendedProgress(projectID,totalSize,transferedSize);
			}
		}
	}

	/**
	 * Unlike progress, this is forwarded without a registry check.
	 */
	public void fileTransCompleted(String projectID) {
		for(IFileTransferingListener listener : listeners)
		{
			listener.fileTransCompleted(projectID);
		}
	}

	public void fileTransDisruptted(String projectID,
			FileTransDisrupttedType type, String cause) {
		for(IFileTransferingListener listener : listeners)
		{
			listener.fileTransDisruptted(projectID, type, cause);
		}
	}

	public void FileTransStarted(TransferingProject project) {
		if(project!=null)
		{
			for(IFileTransferingListener listener : listeners)
			{
				listener.FileTransStarted(project);
			}
		}
	}

	/**
	 * A null userID returns the IDs of all projects. Otherwise only projects with that accepter
	 * are returned. The result is empty, never null, when nothing matches.
	 */
	public List<String> getTransferingAbout(String userID) {
		List<TransferingProject> projects = TransferingProjectManager.getInstance().getAll();
		List<String> result = new ArrayList<String>();
		
		if(projects!=null&&projects.size()>0)
		{
			for(TransferingProject project : projects)
			{
				if(userID==null||project.getAccepterID().equals(userID))
					result.add(project.getProjectID());
			}
		}
		
		return result;
	}

	/**
	 * Same reply as beginReceiveFile, but with the byte 0 and an empty cause.
	 */
	public void rejectFile(String projectID) {
		int messageID = RapidPassiveEngine.getMessageID();
		
		TransferingProject project = TransferingProjectManager.getInstance().get(projectID);
		
		RespSendFile msg = new RespSendFile(messageID, currentUserID, project.getSenderID(), (byte)0, projectID,project.getTransferSize(),"");
		Packet requestPacket = new Packet(msg,null);
		engine.getCnxn().submitRequest(requestPacket, true);
	}

	/**
	 * Like rejectFile(String), but the given cause travels in the reply.
	 */
	public void rejectFile(String projectID, String cause) {
		int messageID = RapidPassiveEngine.getMessageID();
		
		TransferingProject project = TransferingProjectManager.getInstance().get(projectID);
		
		RespSendFile msg = new RespSendFile(messageID, currentUserID, project.getSenderID(), (byte)0, projectID,project.getTransferSize(),cause);
		Packet requestPacket = new Packet(msg,null);
		engine.getCnxn().submitRequest(requestPacket, true);
	}
	
	public void setOnFileTransferingListener(IFileTransferingListener listener)
	{
		if(!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public void unRegisterFileTransferingListener(IFileTransferingListener listener)
	{
		if(listeners.contains(listener))
			listeners.remove(listener);
	}
}
