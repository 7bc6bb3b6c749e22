package com.tencent.kgvmp.json;

/**
 * Names of the system properties that hold the ROM's version and display id.
 */
public class VersionPropertyConfig {
    public String releaseVersion;
    public String displayId;
}
