package com.tencent.ytcommon.auth;

/**
 * Settings of the licence check.
 */
public class AuthSettings {
    /** Debug logging (DebugLog); set from authenticate's debugable. */
    public static boolean debug = false;
    /** The licence server. */
    public static final String authUrl = "https://license.example/ytcommon/auth";
}
