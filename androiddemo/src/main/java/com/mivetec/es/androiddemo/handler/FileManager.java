/*
 * Forwards file transfers to the engine's file outter. The constructor takes the outters from the
 * engine and registers the listener, so transfer events go to whichever listener was passed at
 * construction. Accept, reject and send map directly onto the outter's calls; sending returns the
 * outter's transfer ID.
 */
package com.mivetec.es.androiddemo.handler;

import com.mivetec.es.communicate.framework.FileEventListener;
import com.mivetec.es.communicate.framework.ICustomizeOutter;
import com.mivetec.es.communicate.framework.IFileOutter;
import com.mivetec.es.communicate.framework.IRapidPassiveEngine;

public class FileManager {

	private ICustomizeOutter msgSender;

	private IFileOutter fileOutter;

	public FileManager(IRapidPassiveEngine engine,FileEventListener listener) {
		this.msgSender = engine.getCustomizeOutter();
		fileOutter = engine.getFileOutter();
		fileOutter.setFileEventListener(listener);
	}

	public void acceptFile(String project, String savePath) {
		fileOutter.beginReceiveFile(project,savePath);
	}

	public void rejectFile(String projectID) {
		fileOutter.rejectFile(projectID);
	}

	public String sendFile(String target, String filePath) {
		// The empty tag separates direct sends from offline sends, which carry an "OfflineFile:"
		// tag.
		return fileOutter.beginSendFile(target, filePath, "");
	}
	
	//发送离线文件：不指定接收者，在Tag中以“OfflineFile:”前缀标记目标用户。
	private String sendOfflineFile(String target, String filePath) {
		return fileOutter.beginSendFile(null, filePath, "OfflineFile:" + target);
	}
}
