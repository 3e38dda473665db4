/*
 * Handles group presence and broadcasts for the current user. Incoming group events are dispatched
 * to listeners stored per key in a shared map: 1 for a groupmate connecting, 2 for a groupmate
 * going offline, and 3 for a received broadcast. Each key is registered through its matching add
 * method. Outgoing calls build a request with a fresh message id from the engine and submit it on
 * the engine's connection. Member lookups turn the RespGroupMemebers reply into a GroupMates
 * object.
 */
package com.mivetec.es.communicate.framework.impl;

import com.mivetec.es.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.es.communicate.framework.EventListener;
import com.mivetec.es.communicate.framework.IGroupOutter;
import com.mivetec.es.communicate.framework.model.GroupMates;
import com.mivetec.es.communicate.proto.GroupMessage;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.proto.ReqGroupMembers;
import com.mivetec.es.communicate.proto.RespGroupMemebers;
import com.mivetec.es.communicate.proto.RespRecord;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class GroupOutter implements IGroupOutter {

    private RapidPassiveEngine engine;
    /**
     * Sets are created lazily in addListener, so any key may be absent and each dispatch checks
     * for null.
     */
    private Map<Integer, Set<EventListener>> listeners = new HashMap<Integer, Set<EventListener>>();
    private String userID;

    public GroupOutter(RapidPassiveEngine engine) {
        this.engine = engine;
        this.userID = engine.getCurrentUserID();
    }

    @Override
    public final void groupmateConnected(String connectGroupmateID) {
        Set<EventListener> list = listeners.get(1);
        if (list == null)
            return;

        for (EventListener l : list) {
            l.onEvent(connectGroupmateID);
        }
    }

    @Override
    public final void groupmateOffline(String connectGroupmateID) {
        Set<EventListener> list = listeners.get(2);
        if (list == null)
            return;

        for (EventListener l : list) {
            l.onEvent(connectGroupmateID);
        }
    }

    @Override
    public final void broadcastReceived(RespRecord notify) {
        Set<EventListener> list = listeners.get(3);
        if (list == null)
            return;

        for (EventListener l : list) {
            // Listeners receive the RespRecord object itself.
            l.onEvent(notify);
        }
    }

    @Override
    public final GroupMates getGroupMembers(String groupID) {
        int messageID = RapidPassiveEngine.getMessageID();
        ReqGroupMembers req = new ReqGroupMembers(messageID, this.userID, groupID);
        Packet reqp = new Packet(req, new RespGroupMemebers());

        RespGroupMemebers resp = (RespGroupMemebers) this.engine.getCnxn().submitRequest(reqp, true);

        // The offline and online member lists are copied from the response as given.
        GroupMates gps = new GroupMates();
        gps.setOfflineMates(resp.getMembersOffline());
        gps.setOnlineMates(resp.getMembersOnline());

        return gps;
    }

    @Override
    public final void broadcast(String groupID, int orientation, byte[] content, ActionTypeOnChannelIsBusy actionTypeOnChannelIsBusy) {
        int messageID = RapidPassiveEngine.getMessageID();
        // The busy action is carried inside the message and also decides the submit flag.
        GroupMessage req = new GroupMessage(messageID, this.userID, actionTypeOnChannelIsBusy, content, groupID,
                orientation);
        Packet reqPacket = new Packet(req, null);

        // true is passed only for CONTINUE; any other action passes false. A null action throws
        // NullPointerException at equals.
        if (actionTypeOnChannelIsBusy.equals(ActionTypeOnChannelIsBusy.CONTINUE))
            this.engine.getCnxn().submitRequest(reqPacket, true);
        else
            this.engine.getCnxn().submitRequest(reqPacket, false);
    }

    @Override
    public final void addGroupmateConnectedListener(EventListener listener) {
        this.addListener(1, listener);
    }

    @Override
    public final void addGroupmateOfflineListener(EventListener listener) {
        this.addListener(2, listener);
    }

    @Override
    public final void addBroadcastReceived(EventListener listener) {
        this.addListener(3, listener);
    }

    private void addListener(int eventType, EventListener listener) {
        Set<EventListener> listenerList = this.listeners.get(eventType);
        if (listenerList == null) {
            // LinkedHashSet preserves registration order for dispatch and ignores a duplicate
            // listener.
            listenerList = new LinkedHashSet<EventListener>();
            this.listeners.put(eventType, listenerList);
        }
        listenerList.add(listener);
    }

}
