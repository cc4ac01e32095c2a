/*
 * Tracks a single connected flag, which the inner receiver overwrites from each broadcast it gets.
 */
package com.evvemex.liveness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;

/**
 * Watches whether a USB host is connected, through the receiver UsbReceiverRegistrar registers.
 */
public class UsbStateMonitor {
    public Context context;
    public HandlerThread handlerThread;
    public UsbStateReceiver receiver;
    /**
     * Volatile so that a value written on the receiver's thread is seen by every thread that reads
     * it.
     */
    public volatile boolean connected;

    public class UsbStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra counts as disconnected.
            connected = intent.getBooleanExtra("connected", false);
        }
    }
}
