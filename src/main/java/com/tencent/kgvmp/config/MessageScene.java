/*
 * Numeric keys for the game's messages; the same number is an int key in single updates and its
 * decimal string in maps, e.g. OPEN_ID is 10 or "10".
 */
package com.tencent.kgvmp.config;

/**
 * The keys the game sends with its data; maps carry them as decimal strings.
 */
public enum MessageScene {
    NONE(-1),
    SCENE(1),
    FPS(2),
    THREAD_MATCH_RULES(3),
    LIGHT_THREAD_TID(4),
    THREAD_TID(5),
    RESET_THREAD_TID(6),
    RichtapHapticExtPrebaked(7),
    RichtapHapticRTPStream(8),
    RichtapHapticPattern(9),
    OPEN_ID(10);

    private final int value;

    MessageScene(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values give NONE, never null.
     */
    public static MessageScene fromValue(int value) {
        // A linear scan of values(), e.g. 4 gives LIGHT_THREAD_TID; -1 lands on NONE just like an
        // unknown value.
        for (MessageScene scene : values()) {
            if (scene.value == value) {
                return scene;
            }
        }
        return NONE;
    }
}
