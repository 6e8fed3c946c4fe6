// Stand-in for the "车蜜盒子" OBD box, a Bluetooth device that can't be had in a run: a bonded device on
// Robolectric's Bluetooth adapter whose RFCOMM socket (Robolectric's ShadowBluetoothSocket streams, handed
// out by ShadowObdBoxDevice) answers the AT commands service.OBDService writes, one reply per command
// ending in the '>' prompt. It computes nothing: the replies come from the state the run sets here.
package com.solsaren.obdbox;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

public final class ObdBox {
    private static final Map<String, ObdBox> byAddress = Collections.synchronizedMap(new HashMap<>());

    /** AT+VERSION (OBDService accepts a version holding "200"), AT+DP. */
    public volatile String version = "CHEMI-OBD V200", protocol = "ISO 15765-4 CAN (11bit, 500kbps)";
    /** AT+RT: the box's clock, seconds. */
    public volatile long clock = 500000;
    /** AT+RPM, AT+VSS (km/h). */
    public volatile int rpm = 0;
    public volatile float vss = 0;
    /**
     * AT+STAT, the trip in progress: isMapBased duration(s) distance(km) gallon(L) gph vol ect
     * avgVoltage peakECT optRPM optVss optGPH peakVSS idleDuration(s) mildAccel midAccel fastAccel
     * mildDecel midDecel fastDecel.
     */
    public volatile String stat = "false 0 0 0 0 12.6 20 12.6 20 0 0 0 0 0 0 0 0 0 0 0";
    /** AT+EXTRA: load timingAdv fuelPress throttle MAF MAP IAT baroPress AAT longTrim pedalPos fuelLevel. */
    public volatile String extra = "0 0 0 0 0 0 20 101 20 0 0 50";
    /** AT+DTC, AT+PENDINGDTC: the stored fault codes ("NO DATA" when none). */
    public final List<String> dtc = Collections.synchronizedList(new ArrayList<>()),
            pendingDtc = Collections.synchronizedList(new ArrayList<>());
    /** AT+REMAIN / AT+TRIP / AT+NEXT<stamp>: finished trips not yet read, as the box keeps them. */
    private final List<String> trips = Collections.synchronizedList(new ArrayList<>());
    private final String address;

    private ObdBox(String address) {
        this.address = address;
    }

    /** A box bonded to the (enabled) default adapter at that address and name. */
    public static ObdBox pair(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);
        ObdBox box = new ObdBox(address);
        byAddress.put(address, box);
        return box;
    }

    /** Forgets every box (a run's end). */
    public static void unpairAll() {
        byAddress.clear();
    }

    static ObdBox at(String address) {
        return byAddress.get(address);
    }

    /**
     * Keeps a finished trip as the box reports it: start (box clock, s), duration (s), distance (km),
     * fuel (L), peak speed, idle time (s), fast accelerations and decelerations, fault codes ("" = none).
     */
    public void finishTrip(long start, int duration, float km, float litres, int peakVss, int idle,
            int fastAccel, int fastDecel, String codes) {
        trips.add(start + " " + duration + " " + km + " false " + litres + " 12.8 92 0 0 0 " + peakVss + " "
                + idle + " 0 0 " + fastAccel + " 0 0 " + fastDecel + " dtc=" + (codes.isEmpty() ? "OK" : codes)
                + " ig=0");
    }

    /** Finished trips the app has not read off the box yet. */
    public int tripsKept() {
        return trips.size();
    }

    /** A new RFCOMM connection: a socket whose far end this box answers on its own thread. */
    BluetoothSocket accept() {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket ends = Shadow.extract(socket);
        InputStream commands = ends.getOutputStreamSink();
        OutputStream replies = ends.getInputStreamFeeder();
        Thread t = new Thread(() -> serve(commands, replies), "obd-box " + address);
        t.setDaemon(true);
        t.start();
        return socket;
    }

    private void serve(InputStream commands, OutputStream replies) {
        try {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = commands.read()) != -1; ) {
                if (b != '\r') {
                    line.write(b);
                    continue;
                }
                String reply = answer(new String(line.toByteArray(), StandardCharsets.US_ASCII).trim());
                line.reset();
                replies.write((reply + "\r\n>").getBytes(StandardCharsets.US_ASCII));
                replies.flush();
            }
        } catch (IOException e) {
            // the app closed the connection or its thread ended
        }
    }

    private String answer(String cmd) {
        switch (cmd) {
        case "AT+VERSION": return version;
        case "AT+DP": return protocol;
        case "AT+RT": return String.valueOf(clock);
        case "AT+RPM": return String.valueOf(rpm);
        case "AT+VSS": return String.valueOf(vss);
        case "AT+STAT": return stat;
        case "AT+EXTRA": return extra;
        case "AT+DTC": return codes(dtc);
        case "AT+PENDINGDTC": return codes(pendingDtc);
        case "AT+REMAIN": return String.valueOf(trips.size());
        case "AT+TRIP": return trips.isEmpty() ? "NO DATA" : trips.get(0);
        default:
            if (cmd.startsWith("AT+NEXT")) {
                String stamp = cmd.substring("AT+NEXT".length());
                synchronized (trips) {
                    trips.removeIf(trip -> trip.startsWith(stamp + " "));
                }
                return "OK";
            }
            return "?";
        }
    }

    private static String codes(List<String> list) {
        synchronized (list) {
            return list.isEmpty() ? "NO DATA" : String.join(",", list);
        }
    }
}
