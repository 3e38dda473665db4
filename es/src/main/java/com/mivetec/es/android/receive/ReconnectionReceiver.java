/*
 * On a reconnection broadcast, creates a partial wake lock and passes it, not yet acquired, to
 * reconnect on the engine's connection object. The receiver itself never acquires or releases the
 * lock.
 */
package com.mivetec.es.android.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.mivetec.es.communicate.framework.impl.RapidPassiveEngine;

import org.apache.log4j.Logger;

public class ReconnectionReceiver extends BroadcastReceiver {
	
	  private  RapidPassiveEngine engine;
      
	  private Logger logger = Logger.getLogger(ReconnectionReceiver.class);
      public ReconnectionReceiver(RapidPassiveEngine engine) {
          this.engine = engine;
      }

	public RapidPassiveEngine getEngine() {
		return engine;
	}

	/**
	 * Replaces the engine that later onReceive calls reconnect through.
	 */
	public void setEngine(RapidPassiveEngine engine) {
		this.engine = engine;
	}

	public void onReceive(Context context, Intent intent) {
		logger.debug("Receive reconnection Broadcast");
		PowerManager.WakeLock wakeLock = null;
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        wakeLock=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "reconnection or relogon");
          
          engine.getCnxn().reconnect(wakeLock);
	
	}
}
