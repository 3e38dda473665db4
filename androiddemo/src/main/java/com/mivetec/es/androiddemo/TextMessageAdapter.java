/*
 * Feeds ChatInfo records to a ListView as rows of sender and text. It reads the public chatList,
 * which ChatDetailActivity appends to directly before calling notifyDataSetChanged.
 */
package com.mivetec.es.androiddemo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivetec.es.androiddemo.model.ChatInfo;

import java.util.ArrayList;
import java.util.List;

public class TextMessageAdapter extends BaseAdapter {

	private Context context;
	private View.OnClickListener clickListener;

	public TextMessageAdapter(Context context, View.OnClickListener clickListener) {
		this.context = context;
		this.clickListener = clickListener;
	}

	public List<ChatInfo> chatList = new ArrayList<ChatInfo>();

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public ChatInfo getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the ID, so IDs shift when rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChatInfo info = chatList.get(position);
		// A recycled row already holds its view holder in its tag, so inflation and findViewById
		// run only for new rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.text_message_item, null);
			MessageHold hold = new MessageHold();
			hold.user = (TextView) convertView.findViewById(R.id.userName);
			hold.msg = (TextView) convertView.findViewById(R.id.messageContext);
			convertView.setTag(hold);
		}

		MessageHold hold = (MessageHold) convertView.getTag();
		// Shows the sender ID followed by a colon, so "u1" is shown as "u1: ".
		hold.user.setText(info.getFrom() + ": ");
		hold.msg.setText(info.getContent());
		return convertView;
	}

	public class MessageHold {
		public TextView user;
		public TextView msg;
	}

}
