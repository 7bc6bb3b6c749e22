/*
 * Labels a report's category with the lowercase string that is sent in place of the constant.
 */
package com.tencent.kgvmp.config;

/**
 * The kind of data a report carries.
 */
public enum DataType {
    SCENE("scene"),
    GAMEDATA("gamedata");

    private final String value;

    DataType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
