/*
 * Unregisters and clears the owner's USB receiver if one is set, then stops the owner's handler
 * thread.
 */
package com.evvemex.liveness;

public class UsbReceiverUnregistrar implements Runnable {
    public final UsbStateMonitor owner;

    public UsbReceiverUnregistrar(UsbStateMonitor owner) {
        this.owner = owner;
    }

    public void run() {
        if (this.owner.receiver != null) {
            this.owner.context.unregisterReceiver(this.owner.receiver);
            this.owner.receiver = null;
        }

        // Runs even when no receiver was registered; quitSafely lets messages already due finish
        // before the looper stops.
        this.owner.handlerThread.quitSafely();
    }
}
