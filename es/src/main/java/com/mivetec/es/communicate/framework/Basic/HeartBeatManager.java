/*
 * Delivers ACTION_HEART_BEAT to every registered dispatch thread, from two sources. One is a Timer
 * started when the singleton is created, which fires first after 10 s and then every 15 s. The
 * other, once scheduleHeartbeat is called, is a repeating wake-up alarm whose broadcast reaches
 * HeartBeatReceive. init must supply the Context before scheduleHeartbeat or cancelHeartbeatTimer
 * use it. The scheduled flag keeps the receiver registered at most once and lets a cancel undo
 * only what was set up.
 */
package com.mivetec.es.communicate.framework.Basic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mivetec.es.communicate.framework.OnActionListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class HeartBeatManager {
	private Context context;
	// the timer thread and the receiver go through it while an engine registers its bus
	private List<PacketDispatchThread> msgBuses = new CopyOnWriteArrayList<PacketDispatchThread>();
	private boolean scheduled = false;
	private PendingIntent pendingIntent;
	private HeartBeatReceive heartBeatReceiver;
	private Logger logger = Logger.getLogger(HeartBeatManager.class);

	public class HeartBeatReceive extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			for (PacketDispatchThread msgBus : msgBuses) {
				msgBus.onAction(OnActionListener.ACTION_HEART_BEAT);
			}
		}
	}

	private HeartBeatManager() {
		TimerTask task = new TimerTask() {
			public final void run() {
				for (PacketDispatchThread msgBus : msgBuses) {
					msgBus.onAction(OnActionListener.ACTION_HEART_BEAT);
				}
			}
		};
		Timer timer = new Timer();
		// The first run is after 10000 ms and then every 15000 ms. cancelHeartbeatTimer does not
		// stop this timer.
		timer.schedule(task, 10000, 15000);
	}

	public static HeartBeatManager getInstance() {
		// The holder class creates the instance, and so starts the timer, on the first call.
		return HeartBeatManagerHolder.instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	public void register(PacketDispatchThread msgBus) {
		if (msgBus == null) {
			return;
		}
		// Duplicates are ignored, so each bus gets one action per tick from each source.
		if (!this.msgBuses.contains(msgBus)) {
			this.msgBuses.add(msgBus);
		}
	}

	public void scheduleHeartbeat(int heartBeatTimerInterval) {
		// Further calls while a heartbeat is scheduled are ignored, even if they pass a different
		// interval.
		if (!this.scheduled) {
			if (this.pendingIntent == null) {
				this.logger.info("heartbeat#fill in pendingintent");
				Intent intent = new Intent("action_heartBeat");
				PendingIntent pi = PendingIntent.getBroadcast(this.context, 0,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				if (pi == null) {
					this.logger.error("heartbeat#pi is null");
					return;
				}
				this.pendingIntent = pi;
			}
			if (!this.scheduled) {
				if (this.heartBeatReceiver == null) {
					this.heartBeatReceiver = new HeartBeatReceive();
				}
				IntentFilter intentFilter = new IntentFilter("action_heartBeat");
				this.context.registerReceiver(
						this.heartBeatReceiver, intentFilter);
			}
			this.scheduled = true;
			AlarmManager am = (AlarmManager) this.context
					.getSystemService(Context.ALARM_SERVICE);
			// The interval is in seconds: 30 gives a first alarm 30000 ms from now and then one
			// every 30000 ms, waking the device.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ heartBeatTimerInterval * 1000, heartBeatTimerInterval
					* 1000, this.pendingIntent);
		}
	}

	public void cancelHeartbeatTimer() {
		this.logger.info("heartbeat#cancelHeartbeatTimer");
		// the receiver is registered only while a heartbeat is scheduled: a second engine's or a
		// second Close() finds it gone
		if (!this.scheduled) {
			return;
		}
		AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(this.pendingIntent);
		this.context
				.unregisterReceiver(this.heartBeatReceiver);
		this.scheduled = false;
	}

	private static final class HeartBeatManagerHolder {
		static HeartBeatManager instance = new HeartBeatManager();
	}
}
