/*
 * Plain snapshot filled by NBLoader.getNBInfo; version and md5 stay null when no context has been
 * set.
 */
package com.tencent.up.nb;

/**
 * The page package in place: its folder (bundles and module_config.json), version and zip md5.
 */
public class NBInfo {
    public String filePath;
    public String version;
    public String md5;
}
