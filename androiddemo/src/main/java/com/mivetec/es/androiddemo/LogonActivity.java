/*
 * Collects a user name, password and server address, then logs in off the main thread with
 * LogingTask. The task closes any previous engine and clears stored chats, then builds a fresh
 * handler and engine and calls initialize. Back on the main thread it checks the response,
 * attaches connection and account listeners, publishes the engine to ChatApplication and opens the
 * user list. After a failed attempt ChatApplication holds no engine.
 */
package com.mivetec.es.androiddemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mivetec.es.androiddemo.handler.CustomizeHandlerImpl;
import com.mivetec.es.communicate.core.Configuration;
import com.mivetec.es.communicate.framework.BasicEventListener;
import com.mivetec.es.communicate.framework.EngineEventListener;
import com.mivetec.es.communicate.framework.IRapidPassiveEngine;
import com.mivetec.es.communicate.proto.RespLogon;
import com.mivetec.es.communicate.framework.Basic.RapidEngineFactory;

public class LogonActivity extends Activity {

	public static class LogingTask extends
			AsyncTask<String[], Integer, RespLogon> {

		public LogingTask(Context context, ChatApplication app, String name,
				String password, String ip, int port) {
			this.mContext = context;
			this.app = app;
			this.name = name;
			this.password = password;
			this.ip = ip;
			this.port = port;
		}

		private Context mContext;

		private ChatApplication app;

		private String name;
		private String password;
		private String ip;
		private int port;

		private IRapidPassiveEngine engine = null;

		@Override
		protected RespLogon doInBackground(String[]... strings) {

			RespLogon resp = null;
			// A second login first tears down the previous session, so old chat records never mix
			// with the new account's.
			if (this.app.getEngine() != null) {
				this.app.getEngine().Close();
				this.app.clearChart();
				this.app.setEngine(null);
			}
			CustomizeHandlerImpl handler = new CustomizeHandlerImpl(this.app);
			handler.setUserConfiguration(new Configuration(ip, port));

			engine = RapidEngineFactory.CreatePassiveEngine();
			try {
				// Any exception from initialize leaves resp null, which onPostExecute reports as
				// an unreachable server.
				resp = engine.initialize(name, password, ip, port, handler,
						this.app);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(RespLogon resp) {

			if (resp == null) {
				Toast.makeText(app, "无法连接服务器", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Only a logon result of 0 counts as success; any other value shows the failure
				// cause and publishes nothing.
				if (resp.getLogonResult() != 0) {
					Toast.makeText(app, "登录失败" + resp.getFailureCause(),
							Toast.LENGTH_SHORT).show();
					return;
				}

			}

			// Listeners are attached before the engine is published, so ChatApplication never
			// holds this engine without them.
			engine.setEngineEventListener(new EngineEventListener() {

				@Override
				public void connectionInterrupted() {
					app.showMessage("服务器异常，连接断开");
				}

				@Override
				public void connectionRebuildStart() {
					app.showMessage("服务器已经连接");
				}

				@Override
				public void relogonCompleted(RespLogon logonResp) {
					app.showMessage("重新登录完毕,登录结果" + logonResp.getLogonResult());
				}

				@Override
				public void messageReceived(String sourceUserID, int messageType,
						byte[] message, String tag) {
				}
			});

			this.engine.getBasicOutter().addBasicEventListener(
					new BasicEventListener() {

						@Override
						public void beingPushedOut() {
							app.showMessage("账号在别处登录，下线");
						}

						@Override
						public void beingKickedOut() {
							app.showMessage("被其他用户踢出，下线");
						}
					});

			app.setEngine(engine);

			Intent intent = new Intent(mContext, UserListActivity.class);
			mContext.startActivity(intent);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logon);

		Button confirmButton = (Button) findViewById(R.id.logonConfirmBtn);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText nickET = (EditText) findViewById(R.id.nickText);
				EditText passwordET = (EditText) findViewById(R.id.pwdText);
				String nick = nickET.getText().toString();
				String password = passwordET.getText().toString();

				// Only an empty name is refused; an empty password or address is passed on.
				if (nick.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入用户名",
							Toast.LENGTH_SHORT).show();
					return;
				}

				ChatApplication app = (ChatApplication) LogonActivity.this
						.getApplication();

				EditText ip = (EditText) findViewById(R.id.ipaddrText);
				// The port is fixed in code and the server address comes from the text box; the
				// empty array satisfies execute's varargs and is ignored by doInBackground.
				new LogingTask(LogonActivity.this, app, nick, password, ip
						.getText().toString(), 4530)
						.execute(new String[0][]);

			}
		});

	}

}
