package com.evsaza.solar.solarcharger.config;

import java.util.UUID;

/**
 * The BluFi GATT service of the device's Wi-Fi module and its two characteristics: the phone
 * writes to the first and is notified on the second.
 */
public class BlufiConstants {
    public static final UUID UUID_SERVICE = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE_CHARACTERISTIC = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFICATION_CHARACTERISTIC = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
}
