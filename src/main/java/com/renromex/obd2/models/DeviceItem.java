package com.renromex.obd2.models;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth device in the scan list, with its name and address read once, whether the current
 * scan found it and whether it is the adapter used last time.
 */
public class DeviceItem {
    private final BluetoothDevice device;
    private final String name;
    private final String address;
    private boolean discoveredInScan;
    private final boolean lastConnected;

    public DeviceItem(BluetoothDevice device, String name, String address,
                      boolean discoveredInScan, boolean lastConnected) {
        this.device = device;
        this.name = name;
        this.address = address;
        this.discoveredInScan = discoveredInScan;
        this.lastConnected = lastConnected;
    }

    public BluetoothDevice getDevice() { return device; }
    public String getName() { return name; }
    public String getAddress() { return address; }
    public boolean isDiscoveredInScan() { return discoveredInScan; }
    public void setDiscoveredInScan(boolean discoveredInScan) { this.discoveredInScan = discoveredInScan; }
    public boolean isLastConnected() { return lastConnected; }
}
