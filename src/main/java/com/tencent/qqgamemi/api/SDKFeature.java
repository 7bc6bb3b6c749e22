package com.tencent.qqgamemi.api;

/**
 * Recorder features; a feature check answers a bit mask of them.
 */
public enum SDKFeature {
    Manual(1);

    final int mask;

    SDKFeature(int mask) {
        this.mask = mask;
    }

    public boolean isEnable(int features) {
        return (features & mask) != 0;
    }
}
