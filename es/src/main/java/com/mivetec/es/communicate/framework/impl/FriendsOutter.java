/*
 * Tracks friend presence for the current user. friendConnected and friendOffline fan each report
 * out to the listeners registered under key 1 (connected) or key 2 (offline) in a shared map.
 * Friend lists are fetched by sending a ReqFriends request through the engine's connection and
 * returning the user list from the RespFriends reply.
 */
package com.mivetec.es.communicate.framework.impl;

import com.mivetec.es.communicate.framework.EventListener;
import com.mivetec.es.communicate.framework.IFriendsOutter;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.proto.ReqFriends;
import com.mivetec.es.communicate.proto.RespFriends;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FriendsOutter implements IFriendsOutter {
    private RapidPassiveEngine engine;
    private Map<Integer, Set<EventListener>> listeners = new HashMap<Integer, Set<EventListener>>();
    private String userID;

    public FriendsOutter(RapidPassiveEngine engine) {
        this.engine = engine;
        this.userID = engine.getCurrentUserID();
    }

    @Override
    public final void friendConnected(String userID) {
        // No listener set exists for a key until one is registered, hence the null check.
        Set<EventListener> list = listeners.get(1);
        if (list == null)
            return;

        for (EventListener l : list) {
            l.onEvent(userID);
        }
    }

    @Override
    public final void friendOffline(String userID) {
        Set<EventListener> list = listeners.get(2);
        // Unlike friendConnected, this method does not return early. After any listeners run, the
        // connection's clearBlobByUserID is called for that user, even when no listener is
        // registered.
        if (list != null)
            for (EventListener l : list) {
                l.onEvent(userID);
            }
        this.engine.getCnxn().clearBlobByUserID(userID);
    }

    @Override
    public final List<String> getAllOnlineFriends() {
        int messageID = RapidPassiveEngine.getMessageID();
        // Uses the boolean form of ReqFriends; getFriends uses the tag form instead.
        ReqFriends req = new ReqFriends(messageID, this.userID,true);
        Packet reqp = new Packet(req, new RespFriends());
        RespFriends resp = (RespFriends) this.engine.getCnxn().submitRequest(reqp, true);

        return resp.getUserList();
    }
    @Override
    public final List<String> getFriends(String tag) {
        int messageID = RapidPassiveEngine.getMessageID();
        ReqFriends req = new ReqFriends(messageID, this.userID,tag);
        Packet reqp = new Packet(req, new RespFriends());
        RespFriends resp = (RespFriends) this.engine.getCnxn().submitRequest(reqp, true);

        return resp.getUserList();
    }

    @Override
    public final void addFriendConnectedListener(EventListener listener) {
        this.addListener(1, listener);
    }

    @Override
    public final void addFriendOfflineListener(EventListener listener) {
        this.addListener(2, listener);
    }

    private void addListener(int eventType, EventListener listener) {
        Set<EventListener> listenerList = this.listeners.get(eventType);
        if (listenerList == null) {
            // LinkedHashSet keeps registration order and drops a listener that is already present.
            listenerList = new LinkedHashSet<EventListener>();
            this.listeners.put(eventType, listenerList);
        }
        listenerList.add(listener);
    }
}
