package com.tencent.qqgamemi.api;

/**
 * Recording quality: High records at the screen's size, Low at half of it.
 */
public enum VideoQuality {
    High, Low
}
