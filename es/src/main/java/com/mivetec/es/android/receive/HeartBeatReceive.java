/*
 * Receives a broadcast that triggers a heartbeat for the engine given at construction. Each
 * broadcast creates a partial wake lock and acquires it. If the engine is connected, a background
 * thread sends the heartbeat through the engine's basic outter and releases the lock in a finally
 * block. If it is not connected, the lock is released at once. Exceptions on the receiving thread
 * are logged and swallowed, while the sending thread has no catch of its own.
 */
package com.mivetec.es.android.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.mivetec.es.communicate.framework.impl.RapidPassiveEngine;

import org.apache.log4j.Logger;

public class HeartBeatReceive extends BroadcastReceiver {

    private RapidPassiveEngine engine;
    private Logger logger = Logger.getLogger(HeartBeatReceive.class);
    

    public HeartBeatReceive(RapidPassiveEngine engine) {
        this.engine = engine;
    }

    public void onReceive(Context context, Intent intent) {
        try {
        	PowerManager pm = (PowerManager) context
                      .getSystemService(Context.POWER_SERVICE);
          PowerManager.WakeLock  wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "reconnection ro relogon");
          // not counted: the sending thread's acquire takes over this one, and one release frees it
          if (wakeLock != null) {
              wakeLock.setReferenceCounted(false);
              wakeLock.acquire();
          }
          // A heartbeat is sent only while the engine reports a connection; otherwise the
          // broadcast only releases the wake lock.
          if(engine.connected()){
	          logger.debug( "end heardBeater message");
	          // Copied to a final local so the anonymous thread can capture it.
	          final PowerManager.WakeLock lock = wakeLock;
	          // 心跳在后台线程中发送，期间持有唤醒锁
	          new Thread(){
	        	  
	        	  @Override
	        	public void run(){
	        		  
	        		  if (lock != null)
	        	            lock.acquire();
	        		  try {
	        			  engine.getBasicOutter().sendHeartBeatMessage();
	        		  } finally {
	        			  // Only a held lock is released, and the finally block frees it even when
	        			  // sending throws.
	        			  if ( lock != null && lock.isHeld())
	                          lock.release();
	        		  }
	        			 
	        	  }
	          }.start();
          } else if (wakeLock != null) {
              wakeLock.release();
          }
        	  
        } catch (Exception e) {
            // Any exception from creating the lock or starting the thread is logged at info level
            // and not rethrown, so onReceive returns normally.
            logger.info("HeartBeatMessage send failed");
        }
    }
}
