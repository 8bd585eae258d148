/*
 * Lets any object be told, through local broadcasts inside the app, that an organization was
 * deleted. register creates one receiver per holder object, records it in a static WeakHashMap
 * keyed by that holder, and registers it for the delete action. sendBroadcast puts the
 * organization ID into an intent with that action, and onReceive reads the ID back out and hands
 * it to the holder's listener. To drop a receiver, unregister must be called with the same holder
 * object.
 */
package net.fentalio.vsfa.v031v.worktemplate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.WeakHashMap;

import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.TextUtils;

public class LocalBroadcast_WhenOnOrgHadDeleted extends BroadcastReceiver
{
    private OnOrgHadDeletedListener mListener;
    public static final String BROADCAST_INTENT_FILTER_OF_DELETE_ORG_ID = "delete_down_organization_id_filter";
    public static final String INTENT_EXTRA_BROAD_OF_ORG_KEY = "接受到下载的组织IDkey";
    /**
     * Weak keys let an entry vanish once its holder is no longer strongly referenced. Lookups use
     * the holder's equals and hashCode.
     */
    private static final WeakHashMap<Object,BroadcastReceiver> sWeakReferenceBroadcastReceiver = new WeakHashMap<Object, BroadcastReceiver>();

    private LocalBroadcast_WhenOnOrgHadDeleted(OnOrgHadDeletedListener listener)
    {
        mListener = listener;
    }

    public static void register(Object listenHolder,OnOrgHadDeletedListener listener)
    {
        // Unregistering first means that calling register twice for one holder leaves a single
        // receiver, so the event is not delivered twice.
        unregister(listenHolder);
        BroadcastReceiver broadcastReceiver = new LocalBroadcast_WhenOnOrgHadDeleted(listener);
        sWeakReferenceBroadcastReceiver.put(listenHolder, broadcastReceiver);
        // Each receiver listens only for the delete action, the same string that sendBroadcast
        // uses.
        LocalBroadcastUtils.registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_INTENT_FILTER_OF_DELETE_ORG_ID));
    }

    public static void unregister(Object listenHolder) {
        BroadcastReceiver broadcastReceiver = sWeakReferenceBroadcastReceiver.get(listenHolder);
        if(broadcastReceiver != null) {
            LocalBroadcastUtils.unregisterReceiver(broadcastReceiver);
            sWeakReferenceBroadcastReceiver.remove(listenHolder);
        }
    }

    public static void sendBroadcast(String deleteOrgID)
    {
        Intent intent = new Intent(BROADCAST_INTENT_FILTER_OF_DELETE_ORG_ID);
        intent.putExtra(INTENT_EXTRA_BROAD_OF_ORG_KEY, deleteOrgID);
        LocalBroadcastUtils.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (mListener == null) {
            return;
        }
        String deleteOrgID = intent.getStringExtra(INTENT_EXTRA_BROAD_OF_ORG_KEY);
        // A broadcast whose ID is null or empty reaches no listener.
        if (TextUtils.isEmpty(deleteOrgID)) {
            return;
        }
        mListener.onOrgHadDeleted(deleteOrgID);
    }

    public interface OnOrgHadDeletedListener
    {
        void onOrgHadDeleted(String deleteOrgID);
    }
}
