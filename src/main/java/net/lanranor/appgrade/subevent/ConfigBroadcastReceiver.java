/*
 * One-shot receiver that handles its first message in three steps. It unregisters itself from the
 * activity's LocalBroadcastManager, dismisses the activity's progress dialog, and switches to
 * SubeventFormAuthFragment for the stored event slug. setEventSlug must be called before the
 * broadcast arrives, or the fragment is created with a null slug.
 */
package net.lanranor.appgrade.subevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.appgrade.main.MainActivity;

/**
 * <b>Broadcast Receiver</b> que lida com o envio de mensagens para este componente interno do aplicativo.
 */
public class ConfigBroadcastReceiver extends BroadcastReceiver {

    private MainActivity mActivity;
    private String mEventSlug;

    public ConfigBroadcastReceiver(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering first means the receiver acts at most once per registration.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(this);
        mActivity.dismissProgressDialog();
        mActivity.switchContent(SubeventFormAuthFragment.Companion.newInstance(mEventSlug));
    }

    public void setEventSlug(String eventSlug) {
        mEventSlug = eventSlug;
    }
}
