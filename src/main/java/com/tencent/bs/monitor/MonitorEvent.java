/*
 * Maps each network kind to a fixed number stored as a byte; the numbers run 0 to 7 in declaration
 * order.
 */
package com.tencent.bs.monitor;

/** The kind of network the device is on; getValue is what requests carry as netType. */
public enum MonitorEvent {
    UN_DETECT(0),
    NO_NETWORK(1),
    WIFI(2),
    MOBILE_2G(3),
    MOBILE_3G(4),
    MOBILE_4G(5),
    MOBILE_5G(6),
    OTHER(7);

    private final byte value;

    MonitorEvent(int value) {
        this.value = (byte) value;
    }

    public byte getValue() {
        return value;
    }
}
