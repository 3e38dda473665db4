/*
 * Process-wide singleton that tracks Android connectivity and passes each change on to registered
 * listeners. init stores the Context, takes an initial reading and registers a receiver for
 * connectivity broadcasts. On each broadcast the receiver updates networkConnected and calls every
 * listener with the new value. destory unregisters the receiver and drops the context and the
 * listeners, so init must run again before any broadcasts are seen and listeners must register
 * again.
 */
package com.mivetec.es.communicate.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class NetworkObserver {

    private Logger logger = Logger.getLogger(NetworkReceive.class);
    private Context context;
    private NetworkReceive receiver;
    /**
     * Cached state written by init and by each broadcast.
     */
    private boolean networkConnected = false;

    public interface OnNetworkStatesChangeListener {
        public void onNetworkStatesChange(
                boolean isNetworkAvailable);
    }

    private List<OnNetworkStatesChangeListener> listeners;

    private static final class InstanceHolder {
        static NetworkObserver instance = new NetworkObserver();
    }

    public static NetworkObserver getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Only the first call after construction or after destory registers a receiver; later calls
     * keep the existing context and just return this for chaining.
     */
    public NetworkObserver init(Context context) {
        if (this.context == null) {
            this.context = context;
            // Reading the state only works after the context is stored, which is why this line
            // follows the assignment.
            networkConnected = isNetworkConnected();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            receiver = new NetworkReceive();
            context.registerReceiver(receiver, filter);
        }
        return this;
    }

    /**
     * Does nothing for the receiver if init never ran, and clearing listeners means earlier
     * registrations are lost.
     */
    public void destory() {
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
            // each engine's Close() calls this again, and the next init registers anew
            receiver = null;
            context = null;
        }
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    public class NetworkReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //这里进行网络的判断
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A missing extra defaults to false, so a broadcast without it is treated as
                // connected.
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (noConnectivity) {
                    networkConnected = false;
                    logger.debug("Network was shut down ");
                } else {
                    networkConnected = true;
                    logger.debug("The network is opened");
                }
                if (listeners != null) {
                    for (OnNetworkStatesChangeListener listener : listeners) {
                        listener.onNetworkStatesChange(networkConnected);
                    }
                }
            }
        }

    }

    /**
     * Queries the system each time rather than the cached flag; returns false before init, after
     * destory, or when there is no active network.
     */
    public boolean isNetworkConnected() {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Synchronized so that two callers cannot both create the list; null and duplicate listeners
     * are ignored.
     */
    public synchronized void setOnNetworkStatesChangeListener(OnNetworkStatesChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            // a broadcast may be going through the listeners meanwhile
            listeners = new CopyOnWriteArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
