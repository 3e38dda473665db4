/*
 * Shows one conversation: the text and file rows exchanged with the user whose ID arrives in the
 * "uid" extra. onCreate seeds both adapters from the records kept in ChatApplication and registers
 * this activity with the engine's customize handler for incoming chat and file-request
 * information; onDestroy unregisters it. Outgoing text is serialized into a ChatContract and sent
 * before it is appended locally, while files are picked with a system chooser and handed to
 * FileManager. File transfer callbacks add rows, update progress bars and remove rows, and
 * indexMap marks which projects still receive progress updates.
 */
package com.mivetec.es.androiddemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivetec.es.androiddemo.handler.CustomizeHandlerImpl;
import com.mivetec.es.androiddemo.handler.FileManager;
import com.mivetec.es.androiddemo.handler.FileUtils;
import com.mivetec.es.androiddemo.model.ChatInfo;
import com.mivetec.es.androiddemo.model.FileInfo;
import com.mivetec.es.androiddemo.model.InformationType;
import com.mivetec.es.androiddemo.proto.ChatContract;
import com.mivetec.es.communicate.framework.model.TransferingProject;
import com.mivetec.es.communicate.framework.FileEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatDetailActivity extends Activity implements
		CustomizeHandlerImpl.InformationListener, View.OnClickListener, FileEventListener {

	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

	private String targetUserID;

	private ListView textMsgListView;

	private ListView fileMsgListView;

	private TextMessageAdapter textAdapter;

	private FileMessageAdapter fileAdapter;

	private EditText contentET;

	private ChatApplication app;

	private FileManager fileManager;

	/**
	 * Holds the project IDs whose progress should be drawn; fileSendedProgress only checks whether
	 * a key is present, and removeFileItem drops the key when the row goes.
	 */
	private Map<String, Integer> indexMap = new HashMap<String, Integer>();

	/**
	 * Called for the CHART and FILE_TRANS_REQ information registered in onCreate. Appending,
	 * scrolling and refreshing are posted to the list's UI thread.
	 */
	@Override
	public void execute(String sourceUserID, final Object info) {

		if (info instanceof FileInfo) {

			this.fileMsgListView.post(new Runnable() {

				@Override
				public void run() {
					// The adapter list is only touched inside the posted runnable, so the append
					// and notifyDataSetChanged reach the list together.
					fileAdapter.fileList.add((FileInfo) info);
					fileMsgListView
							.setSelection(fileAdapter.getCount() - 1);
					fileAdapter.notifyDataSetChanged();
				}
			});

		} else if (info instanceof ChatInfo) {

			this.textMsgListView.post(new Runnable() {

				@Override
				public void run() {
					textAdapter.chatList.add((ChatInfo) info);
					textMsgListView.setSelection(textAdapter.getCount() - 1);
					textAdapter.notifyDataSetChanged();
				}
			});

		} else if (info instanceof Bitmap) {

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chartdetail);

		this.textMsgListView = (ListView) findViewById(R.id.textMessageList);
		this.fileMsgListView = (ListView) findViewById(R.id.fileMessageList);

		this.contentET = (EditText) findViewById(R.id.inputEt);
		/**
		 * 自定义adapter进行信息展示
		 */
		this.textAdapter = new TextMessageAdapter(this, this);
		this.fileAdapter = new FileMessageAdapter(this, this);
		textMsgListView.setAdapter(textAdapter);
		fileMsgListView.setAdapter(this.fileAdapter);

		targetUserID = this.getIntent().getStringExtra("uid");
		TextView headTitle = (TextView) findViewById(R.id.headerText);
		headTitle.setText(targetUserID);

		app = (ChatApplication) this.getApplication();
		this.fileManager = new FileManager(app.getEngine(), this);
		List<ChatInfo> chatlist = app.getAllChatInfoOfUser(targetUserID);
		List<FileInfo> filelist = app.getAllFileInfoOfUser(targetUserID);

		// Both lists are null for a user with no stored records, hence the checks; addAll copies
		// the entries, so later appends to the adapter lists do not touch the application's lists.
		if (chatlist != null)
			textAdapter.chatList.addAll(chatlist);

		if (filelist != null)
			fileAdapter.fileList.addAll(filelist);

		if (textAdapter.getCount() > 0) {
			textMsgListView.setSelection(textAdapter.getCount());
		}

		if (fileAdapter.getCount() > 0) {
			fileMsgListView.setSelection(fileAdapter.getCount());
		}

		/**
		 * 对于新信息监听预处理
		 */
		((CustomizeHandlerImpl) app.getEngine().getCustomizeHandler())
				.addInformationListener(InformationType.CHART.getType(), this);

		((CustomizeHandlerImpl) app.getEngine().getCustomizeHandler())
				.addInformationListener(InformationType.FILE_TRANS_REQ.getType(), this);

		Button sendButton = (Button) findViewById(R.id.sendButton);
		Button sendFile = (Button) findViewById(R.id.btn_fileTrans);

		sendFile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showFileChooser();
			}

		});

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String currentUserID = ChatDetailActivity.this.app.getEngine()
						.getCurrentUserID();
				// Sending to oneself is refused before any text is read or sent.
				if (currentUserID.equals(targetUserID)) {
					ChatDetailActivity.this.app.showMessage("不能向自己发送消息");
					return;
				}

				// Empty text is not rejected and is sent as is.
				String contentStr = contentET.getText().toString();

				try {

					// Seconds since a fixed reference built with the deprecated Date(year-1900,
					// month, day) constructor; the same value goes into the contract and the local
					// ChatInfo, so the sent message and the local record share one timestamp.
					long timeSent = (new Date().getTime() - new Date(116, 0, 1)
							.getTime()) / 1000;
					ChatContract contract = new ChatContract(timeSent,
							contentStr);
					/**
					 * 消息序列化发送给对方
					 */
					app.getEngine()
							.getCustomizeOutter()
							.send(targetUserID,
									InformationType.CHART.getType(),
									contract.serialize());

					// The local record is built only after send returns, so a send that throws
					// leaves both the list and the application's store unchanged and keeps the
					// typed text in the box.
					ChatInfo chatInfo = new ChatInfo();
					chatInfo.setContent(contentStr);
					chatInfo.setFrom(currentUserID);
					chatInfo.setTo(targetUserID);
					chatInfo.setTime(timeSent);

					ChatDetailActivity.this.textAdapter.chatList.add(chatInfo);
					ChatDetailActivity.this.textAdapter.notifyDataSetChanged();
					ChatDetailActivity.this.app.insertChatInfo(targetUserID,
							chatInfo);
					contentET.setText("");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChatApplication app = (ChatApplication) this.getApplication();
		((CustomizeHandlerImpl) app.getEngine().getCustomizeHandler())
				.removeInformationListener(InformationType.CHART.getType(),
						this);

		((CustomizeHandlerImpl) app.getEngine().getCustomizeHandler())
				.removeInformationListener(InformationType.FILE_TRANS_REQ
						.getType(), this);
	}

	@Override
	public void onClick(View v) {

		// The clicked button carries its row's FileInfo as its tag; any view other than
		// file_accept is treated as a rejection.
		FileInfo info = (FileInfo) v.getTag();
		/**
		 * 接受文件
		 */
		if (v.getId() == R.id.file_accept) {

			String projectID = info.getProjectID();
			// Marks the project so progress updates reach its row; the row itself stays until the
			// transfer completes or is disrupted.
			indexMap.put(projectID, fileMsgListView.getCount());
			this.app.getEngine().getFileOutter()
					.beginReceiveFile(projectID, "/sdcard/");

		} else { /* 取消传递/拒绝传输 */

			String projectID = info.getProjectID();
			this.app.getEngine().getFileOutter()
					.cancelTransfering(projectID, "拒绝传输");
			removeFileItem(projectID);
		}

	}

	private void showFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try {
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"),
					1);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {

				// Only a successful result for request code 1 starts a transfer; the superclass is
				// still called for every result.
				Uri fileUri = data.getData();
				String filePath = FileUtils.getPath(this, fileUri);

				String projectId = this.fileManager.sendFile(targetUserID,
						filePath);
				FileInfo attach = new FileInfo();
				// The name is the text after the last slash, so "/sdcard/a/b.txt" gives "b.txt"; a
				// path with no slash has lastIndexOf -1, so the whole string is kept.
				attach.setFileName(filePath.substring(filePath.lastIndexOf("/")
						+ 1));
				attach.setProjectID(projectId);
				attach.setSenderID(this.app.getEngine().getCurrentUserID());
				indexMap.put(projectId, fileMsgListView.getCount() + 1);
				// The row is added right away on this thread; only scrolling and the refresh are
				// posted.
				fileAdapter.fileList.add(attach);
				this.fileMsgListView.post(new Runnable() {

					@Override
					public void run() {
						fileMsgListView
								.setSelection(fileAdapter.getCount() - 1);
						fileAdapter.notifyDataSetChanged();
					}
				});
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Removes the project's row and its indexMap entry. The removal and refresh are posted to
	 * the list's thread.
	 */
	private void removeFileItem(final String projectID) {

		this.fileMsgListView.post(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < fileAdapter.fileList.size(); i++) {
					if (fileAdapter.fileList.get(i).getProjectID().equals(projectID)) {
						fileAdapter.fileList.remove(i);
						fileAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		// The key is cleared at once rather than in the posted runnable, so later progress
		// callbacks for the project stop posting updates immediately.
		if (indexMap.containsKey(projectID))
			indexMap.remove(projectID);
	}

	@Override
	public void fileRequestReceived(final TransferingProject file) {
		// Adds a pending row for an incoming request; the adapter was built with this activity as
		// its click listener, so the row's buttons reach onClick.
		this.app.showMessage(file.getSender() + "请求发送文件!");
		final FileInfo info = new FileInfo();
		info.setFileName(file.getFileName());
		info.setProjectID(file.getProjectId());
		info.setResumedFileItem(file);
		info.setSenderID(file.getSender());
		this.fileMsgListView.post(new Runnable() {

			@Override
			public void run() {
				fileAdapter.fileList.add(info);
				fileMsgListView.setSelection(fileAdapter.getCount() - 1);
				fileAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void fileResponseReceived(TransferingProject file, boolean accept) {
		this.app.showMessage("文件请求回复" + accept);
		// An accepted request keeps its row for progress; a refused one is removed.
		if (!accept) {
			removeFileItem(file.getProjectId());
		}
	}

	@Override
	public void fileTransStarted(TransferingProject transferingProject) {
		this.app.showMessage("开始传送文件" + transferingProject.getFileName());
	}

	@Override
	public void fileResumedTransStarted(
			TransferingProject transferingProject) {
		this.app.showMessage("续传文件" + transferingProject.getFileName());
	}

	@Override
	public void fileSendedProgress(String projectID, long total,
			long transfered) {

		// Converts to a whole percent, so 512 of 2048 bytes gives 51200 / 2048 = 25.
		final int currentTransfered = (int) (transfered * 100f / total);

		// Projects missing from indexMap, such as ones already removed, get no update.
		if (indexMap.get(projectID) != null) {
			this.fileMsgListView.post(new Runnable() {

				@Override
				public void run() {
					// The bar of the shown row that holds this project; none while it is scrolled
					// out of sight.
					for (int i = 0; i < fileMsgListView.getChildCount(); i++) {
						FileMessageAdapter.MessageHold hold = (FileMessageAdapter.MessageHold) fileMsgListView
								.getChildAt(i).getTag();
						if (((FileInfo) hold.accept.getTag()).getProjectID().equals(projectID))
							hold.bar.setProgress(currentTransfered);
					}
				}
			});

		}

	}

	@Override
	public void fileTransDisruptted(String projectID,
			FileEventListener.FileTransDisrupttedType disrupttedType, String cause) {
		// The file name is read from the engine's project before the row is removed.
		this.app.showMessage("文件["
				+ app.getEngine().getFileOutter()
						.getTransferingProject(projectID).getFileName()
				+ "]传输中断:" + cause);
		removeFileItem(projectID);
	}

	@Override
	public void fileTransCompleted(String projectID) {
		this.app.showMessage("文件["
				+ app.getEngine().getFileOutter()
						.getTransferingProject(projectID).getFileName()
				+ "]传输完成");
		removeFileItem(projectID);
	}

	/**
	 * Takes a View so it can be wired as a click handler; it only closes the activity.
	 */
	public void finish(View v) {
		this.finish();
	}

}
