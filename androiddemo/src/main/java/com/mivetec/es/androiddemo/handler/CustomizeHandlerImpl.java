package com.mivetec.es.androiddemo.handler;

import com.mivetec.es.androiddemo.ChatApplication;
import com.mivetec.es.androiddemo.model.ChatInfo;
import com.mivetec.es.androiddemo.model.InformationType;
import com.mivetec.es.androiddemo.proto.ChatContract;
import com.mivetec.es.communicate.core.Configuration;
import com.mivetec.es.communicate.framework.ICustomizeHandler;
import com.mivetec.es.communicate.proto.BinaryInformation;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handles the information that other users and the server send to this user. Chat lines are kept
 * in the application's history and handed to the listeners of their information type; any other
 * information, and each query, is shown to the user.
 */
public class CustomizeHandlerImpl implements ICustomizeHandler {

	public interface InformationListener {
		void execute(String sourceUserID, Object info);
	}

	private ChatApplication app;

	private Configuration userConfiguration;

	private Map<Integer, List<InformationListener>> listeners = new ConcurrentHashMap<Integer, List<InformationListener>>();

	public CustomizeHandlerImpl(ChatApplication app) {
		this.app = app;
	}

	public void addInformationListener(int informationType, InformationListener listener) {
		List<InformationListener> list = listeners.get(informationType);
		if (list == null) {
			list = new CopyOnWriteArrayList<InformationListener>();
			listeners.put(informationType, list);
		}
		list.add(listener);
	}

	public void removeInformationListener(int informationType, InformationListener listener) {
		List<InformationListener> list = listeners.get(informationType);
		if (list != null) {
			list.remove(listener);
		}
	}

	@Override
	public void handleInformation(String sender, int type, byte[] block) {
		if (type != InformationType.CHART.getType()) {
			app.showMessage("收到" + sender + "的信息，类型" + type + "，" + block.length + "字节");
			return;
		}
		ChatContract contract = new ChatContract();
		try {
			contract.deserialize(block);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		ChatInfo info = new ChatInfo();
		info.setFrom(sender);
		info.setTo(userConfiguration.getCurrentUserId());
		info.setContent(contract.getText());
		info.setTime(contract.getTimeSent());
		app.insertChatInfo(sender, info);
		List<InformationListener> list = listeners.get(type);
		if (list != null) {
			for (InformationListener listener : list) {
				listener.execute(sender, info);
			}
		}
	}

	/**
	 * Shows the query, and answers it with its own text under the same information type.
	 */
	@Override
	public byte[] handleQuery(String sender, int type, byte[] block) {
		app.showMessage(sender + "同步调用：" + new String(block));
		return new BinaryInformation(block, type).serialize();
	}

	@Override
	public Configuration getUserConfiguration() {
		return userConfiguration;
	}

	@Override
	public void setUserConfiguration(Configuration userConfiguration) {
		this.userConfiguration = userConfiguration;
	}
}
