package com.mivetec.es.androiddemo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivetec.es.androiddemo.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows file transfers as "sender: file name" with an accept and a reject button and a progress
 * bar. Both buttons carry the row's FileInfo as their tag and are clicked to the given listener.
 * fileList is public and filled directly by the chat screen, which must call
 * notifyDataSetChanged on the UI thread after changing it.
 */
public class FileMessageAdapter extends BaseAdapter {

	private Context context;
	private View.OnClickListener clickListener;

	public FileMessageAdapter(Context context, View.OnClickListener clickListener) {
		this.context = context;
		this.clickListener = clickListener;
	}

	public List<FileInfo> fileList = new ArrayList<FileInfo>();

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public FileInfo getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FileInfo info = fileList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.file_message_item, null);
			MessageHold hold = new MessageHold();
			hold.sender = (TextView) convertView.findViewById(R.id.userIDtv);
			hold.fileName = (TextView) convertView.findViewById(R.id.userCharttv);
			hold.accept = (Button) convertView.findViewById(R.id.file_accept);
			hold.reject = (Button) convertView.findViewById(R.id.file_cancle);
			hold.bar = (ProgressBar) convertView.findViewById(R.id.proccess);
			hold.accept.setOnClickListener(clickListener);
			hold.reject.setOnClickListener(clickListener);
			convertView.setTag(hold);
		}

		MessageHold hold = (MessageHold) convertView.getTag();
		hold.sender.setText(info.getSenderID() + ": ");
		hold.fileName.setText(info.getFileName());
		hold.accept.setTag(info);
		hold.reject.setTag(info);
		return convertView;
	}

	public class MessageHold {
		public TextView sender;
		public TextView fileName;
		public Button accept;
		public Button reject;
		public ProgressBar bar;
	}

}
