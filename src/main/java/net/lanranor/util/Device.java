package net.lanranor.util;

import net.lanranor.AppgradeApplication;

/**
 * What the screen of the device is.
 */
public class Device {

    public static int getWindowWidth() {
        // Read on every call, so it follows the current orientation.
        return AppgradeApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
