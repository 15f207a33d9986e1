/*
 * Reports whether the device is online, asking the platform's connectivity service through the
 * application-wide context.
 */
package net.lanranor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.lanranor.AppgradeApplication;

/**
 * Whether the device is online.
 */
public class Reachability {

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppgradeApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network the platform returns null, and that counts as offline rather than
        // failing.
        return network != null && network.isConnected();
    }
}
