/*
 * Creates the owner's USB state receiver and registers it on the owner's context for the USB_STATE
 * broadcast. It is stored in owner.receiver so UsbReceiverUnregistrar can remove it later.
 */
package com.evvemex.liveness;

import android.content.IntentFilter;

public class UsbReceiverRegistrar implements Runnable {
    public final UsbStateMonitor owner;

    public UsbReceiverRegistrar(UsbStateMonitor owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.receiver = this.owner.new UsbStateReceiver();
        IntentFilter filter = new IntentFilter("android.hardware.usb.action.USB_STATE");
        this.owner.context.registerReceiver(this.owner.receiver, filter);
    }
}
