/*
 * Keeps the messaging engine and per-user chat and file record lists in memory for the whole
 * process, keyed by the other user's ID. Activities read these lists and append to them. The login
 * task wipes both maps when it replaces an existing engine. showMessage lets any thread raise a
 * toast through a Handler.
 */
package com.mivetec.es.androiddemo;

import android.app.Application;
import android.os.Handler;
import android.widget.Toast;

import com.mivetec.es.androiddemo.model.ChatInfo;
import com.mivetec.es.androiddemo.model.FileInfo;
import com.mivetec.es.communicate.framework.IRapidPassiveEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatApplication extends Application {

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Each user's list is created on first insert and grows by appending, so its last element is
	 * the newest record.
	 */
	private Map<String, List<ChatInfo>> chatMap = new ConcurrentHashMap<String, List<ChatInfo>>();

	private Map<String, List<FileInfo>> fileMap = new ConcurrentHashMap<String, List<FileInfo>>();

	private IRapidPassiveEngine engine;

	public IRapidPassiveEngine getEngine() {
		return engine;
	}

	public void setEngine(IRapidPassiveEngine engine) {
		this.engine = engine;
	}

	/**
	 * It is created while the application is constructed, so it is bound to the main thread's
	 * looper and showMessage's toasts run there whatever thread calls it.
	 */
	private Handler handler = new Handler();

	public void showMessage(String info) {
		handler.post(new UIRunnable(info));
	}

	public void insertChatInfo(String targetUserID, ChatInfo info) {

		List<ChatInfo> chatInfoList = chatMap.get(targetUserID);
		if (chatInfoList == null) {

			chatInfoList = new ArrayList<ChatInfo>();
			chatMap.put(targetUserID, chatInfoList);
		}

		chatInfoList.add(info);

	}

	public void insertFileInfo(String targetUserID, FileInfo info) {

		List<FileInfo> fileInfoList = fileMap.get(targetUserID);
		if (fileInfoList == null) {

			fileInfoList = new ArrayList<FileInfo>();
			fileMap.put(targetUserID, fileInfoList);
		}

		fileInfoList.add(info);

	}

	public void removeChatInfoOfUser(String targetUserID) {
		chatMap.remove(targetUserID);
	}

	public void removeFileInfoOfUser(String targetUserID) {
		fileMap.remove(targetUserID);
	}

	/**
	 * Returns the stored list itself rather than a copy, or null if nothing was ever inserted for
	 * that user or the entry was removed.
	 */
	public List<ChatInfo> getAllChatInfoOfUser(String targetUserID) {
		return chatMap.get(targetUserID);
	}

	public List<FileInfo> getAllFileInfoOfUser(String targetUserID) {
		return fileMap.get(targetUserID);
	}

	/**
	 * Returns null both for an unknown user and for an empty list.
	 */
	public ChatInfo getLastChatInfoOfUser(String targetUserID) {

		List<ChatInfo> list = chatMap.get(targetUserID);
		if (list != null && list.size() > 0) {

			return list.get(list.size() - 1);
		}

		return null;
	}

	public FileInfo getLastFileInfoOfUser(String targetUserID) {

		List<FileInfo> list = fileMap.get(targetUserID);
		if (list != null && list.size() > 0) {

			return list.get(list.size() - 1);
		}

		return null;
	}

	private class UIRunnable implements Runnable {

		public UIRunnable(String info) {
			this.text = info;
		}

		private String text;

		@Override
		public void run() {
			Toast.makeText(ChatApplication.this, text, 200).show();
		}
	}

	/**
	 * 清空聊天记录
	 */
	public void clearChart() {

		this.chatMap.clear();
		this.fileMap.clear();
	}
}
