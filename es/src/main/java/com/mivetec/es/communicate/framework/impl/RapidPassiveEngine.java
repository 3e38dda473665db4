/*
 * Runs the Android client session. It stores logon settings, builds the connection and outter
 * helpers in initialize, and logs on. It then registers three broadcast receivers and schedules
 * repeating AlarmManager broadcasts for heartbeat and reconnection. As the connection's
 * ClientEventHandler, it receives state callbacks that update the static login flag and notify
 * EventListener sets keyed by event code. Received custom messages fan out to
 * IEngineMessageReceiveListener objects, and outgoing blobs go through CustomOutter. Close
 * unregisters the receivers, cancels the alarms and closes the connection.
 */
package com.mivetec.es.communicate.framework.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mivetec.es.android.receive.HeartBeatReceive;
import com.mivetec.es.android.receive.NetworkReceive;
import com.mivetec.es.android.receive.ReconnectionReceiver;
import com.mivetec.es.communicate.core.ClientCnxn;
import com.mivetec.es.communicate.framework.ClientEventHandler;
import com.mivetec.es.communicate.framework.EventListener;
import com.mivetec.es.communicate.framework.IBasicOutter;
import com.mivetec.es.communicate.framework.ICustomizeHandler;
import com.mivetec.es.communicate.framework.ICustomizeOutter;
import com.mivetec.es.communicate.framework.IEngineMessageReceiveListener;
import com.mivetec.es.communicate.framework.IFileHandler;
import com.mivetec.es.communicate.framework.IFileTransferingListener;
import com.mivetec.es.communicate.framework.IFriendsOutter;
import com.mivetec.es.communicate.framework.IGroupOutter;
import com.mivetec.es.communicate.framework.IRapidPassiveEngine;
import com.mivetec.es.communicate.framework.model.AgileIPE;
import com.mivetec.es.communicate.proto.BlobAndTagContract;
import com.mivetec.es.communicate.proto.Header;
import com.mivetec.es.communicate.proto.RespLogon;
import com.mivetec.es.communicate.proto.ResponseTimeoutException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class RapidPassiveEngine implements ClientEventHandler,IRapidPassiveEngine{

	/**
	 * Shared by every engine in the process. getAndAdd returns the value before the increment, so
	 * the first ID is 1, and it wraps to negative values after Integer.MAX_VALUE.
	 */
	private static AtomicInteger messageIDSeed = new AtomicInteger(1);
	
	private static AtomicInteger blobIDSeed = new AtomicInteger(1);
	
	private AlarmManager alarmManager;
	
	private Context context;
	
	private HeartBeatReceive heartBeatReceive;
	
	private NetworkReceive networkReceive;
	
	private ReconnectionReceiver reconnectionReceiver;
	
	/**
	 * Static, so there is one login state per process. It is written by initialize,
	 * relogonCompleted and the connection-loss callbacks.
	 */
	private static boolean login = false;
	
	public static int getBlobID()
	{
		return blobIDSeed.getAndAdd(1);
	}
	
	public static int getMessageID()
	{
		return messageIDSeed.getAndAdd(1);
	}
	
	public static boolean isLogin() {
		return RapidPassiveEngine.login;
	}

	public static void setLogin(boolean logon) {
		RapidPassiveEngine.login = logon;
	}

	private IFileHandler fileHandler;
	
	public IFileHandler getFileHandler() {
		return fileHandler;
	}

	public void setFileHandler(IFileHandler fileHandler) {
		this.fileHandler = fileHandler;
	}

	private FileOutter fileOutter;
	
	public FileOutter getFileOutter()
	{
		return fileOutter;
	}
	
	/**
	 * Any exception from Header is printed and swallowed, so the caller gets no failure signal.
	 */
	public void SetMaxLengthOfUserID(byte length)
	{
		try {
			Header.SetMaxLengthOfUserID(length);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * fileOutter exists from construction, so this can be called before initialize.
	 */
	public void setFileTransferingEvents(
			IFileTransferingListener events) {
		fileOutter.setOnFileTransferingListener(events);
	}
	
	/**
	 * The four codes are keys into eventListeners and only need to be distinct.
	 */
	private static final int connectionInterruptedEvent = 1;
	
	private static final int connectionRebuildStartEvent = 2;	
	
	private static final int relogonCompletedEvent = 3;
	
	private static final int relogonBeginEvent = 4;
	
	/**
	 * Sets are created on first registration. LinkedHashSet keeps notification in registration
	 * order and ignores duplicate listeners.
	 */
	private Map<Integer, Set<EventListener>> eventListeners;
	
	/**
	 * Only the listener containers and FileOutter are built here. The connection and outters stay
	 * null until initialize, so their getters return null before it runs.
	 */
	public RapidPassiveEngine()
	{
		Logger.getLogger(RapidPassiveEngine.class);
		
		eventListeners =  new HashMap<Integer, Set<EventListener>>(5);
		
		messageReceivedListeners = new ArrayList<IEngineMessageReceiveListener>();
		
		fileOutter = new FileOutter(this);
	}
	
	public void addConnectionInterruptedListener(EventListener listener)
	{
		addEventListener(connectionInterruptedEvent, listener);
	}
	
	public void addConnectionRebuildStartListener(EventListener listener)
	{
		addEventListener(connectionRebuildStartEvent, listener);
	}
	
	private void addEventListener(int event, EventListener listener) {
		Set<EventListener> listeners = eventListeners.get(event);
		
		if (listeners == null) {
			listeners = new LinkedHashSet<EventListener>();
			eventListeners.put(event, listeners);
		}
		
		listeners.add(listener);
	}
	
	public void addRelogonBeginListener(EventListener listener)
	{
		addEventListener(relogonBeginEvent, listener);
	}
	
	public void addRelogonCompletedListener(EventListener listener)
	{
		addEventListener(relogonCompletedEvent, listener);
	}
	
	/**
	 * Needs initialize first, since cnxn is created there.
	 */
	@Override
	public boolean channelIsBusy() {
		return cnxn.channelIsBusy();
	}

	/**
	 * If initialize stopped at a logon timeout, the receivers and alarmManager are still null, so
	 * only the connection is closed.
	 */
	@Override
	public void Close() {
		if(heartBeatReceive!=null)
			context.unregisterReceiver(heartBeatReceive);
		if(networkReceive!=null)
			context.unregisterReceiver(networkReceive);
		if(reconnectionReceiver!=null)
			context.unregisterReceiver(reconnectionReceiver);
		if(alarmManager!=null)
		{
			alarmManager.cancel(heartBeatPendingIntent);
			alarmManager.cancel(reconnectionPendingIntent);
		}
		cnxn.close();
	}

	/**
	 * Reports the login flag, not the socket state.
	 */
	@Override
	public boolean connected() {
		return login;
	}

	/**
	 * login is cleared before listeners run, so connected() already returns false inside them.
	 * Listeners receive null.
	 */
	@Override
	public void connectionInterrupted() {
		login =false;
		
		Set<EventListener> listeners = eventListeners.get(connectionInterruptedEvent);
		if (listeners == null)
			return;
		
		for(EventListener listener : listeners)
		{
			listener.onEvent(null);
		}
	}

	@Override
	public void connectionRebuildStart() {
		Set<EventListener> listeners = eventListeners.get(connectionRebuildStartEvent);
		if (listeners == null)
			return;
		
		for(EventListener listener : listeners)
		{
			listener.onEvent(null);
		}
	}

	/**
	 * On loss, interrupted listeners are notified. On reconnect, only rebuild-start listeners are
	 * notified, and login stays false until relogonCompleted sets it.
	 */
	@Override
	public void connectionStateChanges(boolean isConnected) {
		if (!isConnected) {
			login = false;
			connectionInterrupted();
		} else {
			connectionRebuildStart();
		}
	}

	@Override
	public void dispatcherMessage() {
	}

	@Override
	public void exceptionCaught(Throwable e) {
		e.printStackTrace();
	}

	private IBasicOutter basicOutter;
	
	private ClientCnxn cnxn;
	
	private ICustomizeOutter customizeOutter;
	
	private IGroupOutter groupOutter;
	
	private IFriendsOutter friendsOutter;
	
	private ICustomizeHandler customizeHandler;
	
	private String currentUserID;
	
	private String password;
	
	private String serverIP;
	
	private int serverPort;
	
	private String systemToken;
	
	/**
	 * Read only when initialize schedules the heartbeat alarm. Changing it afterwards does not
	 * alter that alarm.
	 */
	private volatile int heartBeatSpanInSecs = 5;
	
	/**
	 * Milliseconds between reconnection broadcasts. It is read when initialize schedules that
	 * alarm.
	 */
	private volatile int interval = 5000;
	
	/**
	 * 响应超时时间,以秒为单位
	 */
	private volatile int waitResponseTimeoutInSecs = 5;
	
	/**
	 * Both PendingIntents are created in initialize and cancelled in Close.
	 */
	private PendingIntent heartBeatPendingIntent;
	
	private PendingIntent reconnectionPendingIntent;
	
	@Override
	public IBasicOutter getBasicOutter() {
		return basicOutter;
	}

    public ClientCnxn getCnxn() {
        return cnxn;
    }
    
    public void setCnxn(ClientCnxn cnxn)
    {
    	this.cnxn = cnxn;
    }
	
	@Override
	public String getCurrentUserID() {
		return currentUserID;
	}

	@Override
	public ICustomizeHandler getCustomizeHandler() {
		return customizeHandler;
	}

	@Override
	public ICustomizeOutter getCustomizeOutter() {
		return customizeOutter;
	}

	@Override
	public IFriendsOutter getFriendsOutter() {
		return friendsOutter;
	}

	@Override
	public IGroupOutter getGroupOutter() {
		return groupOutter;
	}
	
    @Override
	public int getHeartBeatSpanInSecs() {
		return heartBeatSpanInSecs;
	}

	@Override
	public void setHeartBeatSpanInSecs(int heartBeatSpan) {
		this.heartBeatSpanInSecs = heartBeatSpan;
	}
	
	/**
	 * If serialize throws, blobAndTag stays null and null is passed on. The cast relies on
	 * initialize having set customizeOutter to a CustomOutter.
	 */
	public void SendMessage(String destUserID, int serviceCode, byte[] dataBlob, String referenceData, int fragmentSize)
	{
		// pack the blob together with its tag before sending
		BlobAndTagContract contract = new BlobAndTagContract(dataBlob, referenceData);
		
		byte[] blobAndTag = null;
		
		try {
			blobAndTag = contract.serialize();
		} catch (Exception e) {
		}
		
		((CustomOutter)this.customizeOutter).sendBlobCertainly(destUserID,serviceCode,blobAndTag , fragmentSize);
	}
	
	/**
	 * A plain list: adding the same listener twice makes it receive each message twice.
	 */
	private List<IEngineMessageReceiveListener> messageReceivedListeners;
	
	public void addMessageReceivedListener(IEngineMessageReceiveListener listener) {
		messageReceivedListeners.add(listener);
	}

	public void removeMessageReceivedListener(
			IEngineMessageReceiveListener listener) {
		messageReceivedListeners.remove(listener);
	}
	
	/**
	 * Each received message is handed to every listener in the order they were added.
	 */
	public void MessageReceivedTrigger(String sourceID, int serviceCode, byte[] dataBlob, String referenceData)
	{
		for(IEngineMessageReceiveListener listener : messageReceivedListeners)
		{
			listener.MessageReceived(sourceID, serviceCode, dataBlob, referenceData);
		}
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Builds a new AgileIPE on each call. Before initialize the IP is null and the port is 0.
	 */
	public AgileIPE getServerAddress() {
		AgileIPE addr = new AgileIPE();
		addr.setIp(serverIP);
		addr.setPort(serverPort);
		
		return addr;
	}

	public String getSystemToken() {
		return systemToken;
	}

	public void setSystemToken(String systemToken) {
		this.systemToken = systemToken;
	}

	public int getWaitResponseTimeoutInSecs() {
		return waitResponseTimeoutInSecs;
	}

	public void setWaitResponseTimeoutInSecs(int waitResponseTimeoutInSecs) {
		this.waitResponseTimeoutInSecs = waitResponseTimeoutInSecs;
	}

	/**
	 * Order matters. The connection and outters must exist before logon. On a timeout, Close runs
	 * and the exception is rethrown before any receiver or alarm is set up. login is set only
	 * after everything is scheduled, and is true only for a logon result of 0.
	 */
	public RespLogon initialize(String currentUserID, String password,
			String address, int port, ICustomizeHandler customizeHandler, Context context) {
		this.context = context;
		this.currentUserID = currentUserID;
		this.serverIP = address;
		this.serverPort = port;
		this.password = password;
		this.customizeHandler = customizeHandler;		
		// A new connection and new outters are built on every call. Each receives this engine, so
		// the fields above must be set first.
		cnxn = new ClientCnxn(this);
		basicOutter = new BasicOutter(this);
		customizeOutter = new CustomOutter(this);
		groupOutter = new GroupOutter(this);
		friendsOutter = new FriendsOutter(this);
				
		RespLogon logonResp = null;
		
		try {
			// systemToken must be set through setSystemToken beforehand, or null is sent.
			logonResp = basicOutter.logon(systemToken, this.password);
		} catch (ResponseTimeoutException e) {
			Close();
			throw e;
		}
		
		// Runs after logon has returned, so FileOutter caches the user ID stored above.
		fileOutter.init();
		
		reconnectionReceiver = new ReconnectionReceiver(this);
		networkReceive = new NetworkReceive(this);
		heartBeatReceive = new HeartBeatReceive(this);
		
		// These action strings match the Intents built below, which is how each alarm broadcast
		// reaches its receiver.
		IntentFilter filter = new IntentFilter("reconnectionIntent");
		IntentFilter filter1 = new IntentFilter("heartBeatIntent");
		IntentFilter filter2 = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(reconnectionReceiver, filter);
		context.registerReceiver(heartBeatReceive, filter1);
		context.registerReceiver(networkReceive, filter2);
		
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);  
        
        // Both PendingIntents use request code 0 but different actions, so they stay distinct.
        // FLAG_CANCEL_CURRENT replaces any one left from an earlier initialize.
        reconnectionPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("reconnectionIntent"),  
        		PendingIntent.FLAG_CANCEL_CURRENT);
        
        heartBeatPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("heartBeatIntent"),  
        		PendingIntent.FLAG_CANCEL_CURRENT);

        // periodic heartbeat and reconnection checks
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 
          System.currentTimeMillis()+heartBeatSpanInSecs*1000, heartBeatSpanInSecs*1000, 
          heartBeatPendingIntent);
        
        // With the default interval of 5000, the first reconnection broadcast comes 5 s from now
        // and then every 5 s. The heartbeat likewise uses 5 × 1000 ms.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 
                System.currentTimeMillis()+interval, interval, 
                reconnectionPendingIntent);
        
        // as on a relogon: logged in only when the logon result is 0
        login = (logonResp.getLogonResult()==0);
        
		// Receivers and alarms stay set up even when the logon result is not 0. The caller reads
		// the result from the returned response.
		return logonResp;
	}
	
	/**
	 * Logs on again with the stored token and password through the existing basicOutter. It
	 * changes neither login nor the receivers and alarms.
	 */
	public RespLogon reInitialize() {
		RespLogon logonResp = null;
		
		logonResp = basicOutter.logon(systemToken, this.password);
		
		return logonResp;
	}
	
	@Override
	public void reloginBegin() {
		// Listeners receive null.
		Set<EventListener> listeners = eventListeners.get(relogonBeginEvent);
		if(listeners==null)
			return;
		
		for(EventListener listener : listeners)
		{
			listener.onEvent(null);
		}
	}

	@Override
	public void relogonCompleted(RespLogon resp) {
		// login is updated before listeners run, and each listener receives the logon response.
		login = (resp.getLogonResult()==0);
		
		Set<EventListener> listeners = eventListeners.get(relogonCompletedEvent);
		if(listeners==null)
			return;
		
		for(EventListener listener : listeners)
		{
			listener.onEvent(resp);
		}
	}
}
