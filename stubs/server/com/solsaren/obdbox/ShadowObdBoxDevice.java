// Part of the OBD box stand-in (see ObdBox): Robolectric's Bluetooth device shadow, with the insecure
// RFCOMM socket (the one service.OBDService opens) connected to the ObdBox paired at the device's address.
// A test class that talks to the box lists it in @Config(shadows = ...).
package com.solsaren.obdbox;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowObdBoxDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    /** No box at the address: the connection fails, as with a device out of range. */
    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        ObdBox box = ObdBox.at(device.getAddress());
        // Android's own method doesn't fail for an unreachable device here; that failure comes
        // from connect(). The UUID, which Android uses to find the service, is ignored.
        if (box == null) throw new IOException("read failed, socket might closed or timeout");
        return box.accept();
    }
}
