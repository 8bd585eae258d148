/*
 * Carries the ID of a deleted organization over LocalBroadcastUtils to listeners registered per
 * owner object. register wraps a listener in a new receiver, stores it in a static weak map keyed
 * by the owner, and registers it for the delete action. sendBroadcast packs an ID under the extra
 * key, and onReceive passes a non-empty ID to the listener. unregister looks up the owner's
 * receiver and removes it from both the broadcast channel and the map.
 */
package net.fentalio.vsfa.v104v.work.type04;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.WeakHashMap;

import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.TextUtils;

public class LocalBroadcast_WhenOnOrgHadDeleted extends BroadcastReceiver
{
    private static final String INTENT_EXTRA_BROAD_OF_ORG_KEY = "接受到下载的组织IDkey";
    private static final String BROADCAST_INTENT_FILTER_OF_DELETE_ORG_ID = "delete_down_organization_id_filter";
    /**
     * Lets unregister find the receiver for an owner. A second register for the same owner
     * replaces the stored receiver, so a later unregister reaches only the newest one.
     */
    private static final WeakHashMap<Object,BroadcastReceiver>sWeakReferenceBroadcastReceiver   = new WeakHashMap<>();
    private OnOrgHadDeletedListener mListener;
    /**
     * Private, so receivers are created only by register, each bound to one listener.
     */
    private LocalBroadcast_WhenOnOrgHadDeleted(OnOrgHadDeletedListener listener)
    {
        this.mListener = listener;
    }

    public static void register(Object com, final OnOrgHadDeletedListener listener)
    {
        LocalBroadcast_WhenOnOrgHadDeleted receiver = new LocalBroadcast_WhenOnOrgHadDeleted(listener);
        sWeakReferenceBroadcastReceiver.put(com, receiver);
        // The filter action is the same string sendBroadcast uses, so every registered receiver
        // gets every delete broadcast.
        LocalBroadcastUtils.registerReceiver(receiver, new IntentFilter(BROADCAST_INTENT_FILTER_OF_DELETE_ORG_ID));

    }

    public static void sendBroadcast(String orgID)
    {
        Intent intent = new Intent(BROADCAST_INTENT_FILTER_OF_DELETE_ORG_ID);
        intent.putExtra(INTENT_EXTRA_BROAD_OF_ORG_KEY,orgID);
        LocalBroadcastUtils.sendBroadcast(intent);
    }
    public static void unregister(Object com)
    {
        BroadcastReceiver receiver = sWeakReferenceBroadcastReceiver.get(com);
        // Unregistering an owner that was never registered, or was already removed, does nothing.
        if(receiver != null) {
            LocalBroadcastUtils.unregisterReceiver(receiver);
            sWeakReferenceBroadcastReceiver.remove(com);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        // Drops the broadcast when there is no listener or when the ID extra is missing or empty.
        if(mListener == null) return;

        String orgID = intent.getStringExtra(INTENT_EXTRA_BROAD_OF_ORG_KEY);
        if(TextUtils.isEmpty(orgID)) return;
        mListener.onOrgHadDeleted(orgID);
    }
    public interface OnOrgHadDeletedListener{
        void onOrgHadDeleted(String orgID);
    }
}
