package com.zenvaza.bluetooth.gattattributes;

import java.util.UUID;

/**
 * The band's serial-port service (the Nordic UART layout).
 */
public class GattService {

    public static final UUID BLUETOOTH_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
}
