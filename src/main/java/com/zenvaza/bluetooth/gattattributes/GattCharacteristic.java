package com.zenvaza.bluetooth.gattattributes;

import java.util.UUID;

/**
 * BLUETOOTH_RX: the band notifies its frames here (the phone receives). BLUETOOTH_TX: the phone
 * writes its frames here. CLIENT_CHARACTERISTIC_CONFIG is the standard descriptor that turns
 * notifications on.
 */
public class GattCharacteristic {

    public static final UUID BLUETOOTH_RX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    public static final UUID BLUETOOTH_TX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");

    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
