/*
 * Reconnects sockets that are waiting in status 2 whenever a repeating wake-up alarm fires.
 * register adds sockets and init supplies the Context. scheduleReconnect registers
 * ReconnectReceive and sets the alarm, and distory cancels both. Each broadcast collects the
 * waiting sockets into pendingSockets and starts a ReconnectTask. After a random delay the task
 * snapshots and empties that list, then calls connect() on each socket under a partial wake lock.
 */
package com.mivetec.es.communicate.framework.Basic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;

public class SocketManager {
	private Context context;
	private ReconnectReceive reconnectReceiver;
	/**
	 * The receiver and the ReconnectTask threads share this list and always lock on it.
	 */
	private List<ESSocket> pendingSockets = new ArrayList<ESSocket>();
	private List<ESSocket> sockets;
	private Logger logger = Logger.getLogger(SocketManager.class);

	private SocketManager() {
	}

	public static SocketManager getInstance() {
		return SocketManagerHolder.instance;
	}

	public synchronized void register(ESSocket socket) {
		// The list is created on the first register. Sockets stay listed for good, and duplicates
		// are not checked.
		if (this.sockets == null) {
			this.sockets = new ArrayList<ESSocket>();
		}
		this.sockets.add(socket);
	}

	public void init(Context context) {
		this.context = context;
	}
	public void scheduleReconnect(int timerInterval) {
		if (this.pendingIntent == null) {
			this.logger.info("reconnect#fill in pendingintent");
			Intent intent = new Intent("action_heartBeat");
			PendingIntent pi = PendingIntent.getBroadcast(this.context, 0,
					intent, 0);
			if (pi == null) {
				this.logger.error("Reconnect");
				return;
			}
			this.pendingIntent = pi;
		}
		if (this.reconnectReceiver == null) {
			this.reconnectReceiver = new ReconnectReceive();
		}
		IntentFilter intentFilter = new IntentFilter("action_heartBeat");
		this.context.registerReceiver(this.reconnectReceiver,
				intentFilter);
		AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		// The interval is in seconds and converted to milliseconds for the first alarm and the
		// period.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timerInterval * 1000,
				timerInterval * 1000, this.pendingIntent);
	}
	public void distory() {
		this.logger.debug("cancel reconnect");
		// If nothing was ever scheduled there is nothing to cancel, and the receiver is not
		// unregistered.
		if (this.pendingIntent == null) {
			this.logger.error("pi is null");
			return;
		}
		AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(this.pendingIntent);
		if (this.reconnectReceiver == null) {
			this.reconnectReceiver = new ReconnectReceive();
		}
		this.context.unregisterReceiver(this.reconnectReceiver);
	}
	public class ReconnectReceive extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// collect the sockets that are waiting to reconnect, each once
			synchronized (sockets) {
				synchronized (pendingSockets) {
					for (ESSocket socket : sockets) {
						if (socket.getStatus() == 2 && !pendingSockets.contains(socket)) {
							pendingSockets.add(socket);
						}
					}
					// Each broadcast that finds any waiting socket starts a new task, so tasks can
					// overlap. Since each task empties the list when it takes its snapshot, a
					// socket in one snapshot is not in another.
					if (pendingSockets.size() > 0) {
						new ReconnectTask().start();
					}
				}
			}
		}
	}
	private PendingIntent pendingIntent;

	private static final class SocketManagerHolder {
		static SocketManager instance = new SocketManager();
	}
	private final class ReconnectTask extends Thread {
		private Random random = new Random();

		public final void run() {
			try {
				// The wait is random from 0 to 9 s, so attempts do not all start at the moment the
				// alarm fires.
				Thread.sleep(1000 * this.random.nextInt(10));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			PowerManager pM = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"receive reconnect broadcast");
			// The wake lock keeps the CPU running while each connect() waits up to 5 s for its
			// logon reply.
			if (wakeLock != null) {
				try {
					wakeLock.acquire();
					// the sockets collected so far; a later alarm collects into the emptied list
					List<ESSocket> pendingSockets;
					synchronized (SocketManager.this.pendingSockets) {
						pendingSockets = new ArrayList<ESSocket>(SocketManager.this.pendingSockets);
						SocketManager.this.pendingSockets.clear();
					}
					for (ESSocket socket : pendingSockets)
						try {
							socket.connect();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				} finally {
					wakeLock.release();
				}
			}
		}
	}
}
