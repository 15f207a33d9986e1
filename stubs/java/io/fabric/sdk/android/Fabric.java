package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric (the crash-report service client is not served by any registry): it only
 * logs which kits the app starts.
 */
public class Fabric {
    private static final String TAG = "Fabric";

    /**
     * Only logs each kit's class name. Fabric itself sets the kits up and returns its instance.
     */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "started " + kit.getClass().getSimpleName());
        }
    }
}
