package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (the crash-report service client is not served by any registry):
 * the type of what Fabric.with starts.
 */
public abstract class Kit {
}
