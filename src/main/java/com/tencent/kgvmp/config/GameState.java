/*
 * Game phases paired with the decimal strings they travel as, so comparisons must go through
 * getValue.
 */
package com.tencent.kgvmp.config;

/**
 * The values the game sends under MessageScene.SCENE.
 */
public enum GameState {
    NO_SET("-1"),
    MAIN_UI("1"),
    SCENE_LOAD("2"),
    PLAYING("3");

    private final String value;

    GameState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
