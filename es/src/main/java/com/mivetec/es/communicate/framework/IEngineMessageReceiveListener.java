/*
 * Callback for a message from a user, with its information type and raw bytes.
 */
package com.mivetec.es.communicate.framework;

public interface IEngineMessageReceiveListener {

	void MessageReceived(String sourceUserID, int informationType, byte[] packageInfo,String relatedContent);
}
