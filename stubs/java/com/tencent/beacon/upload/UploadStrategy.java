/* Stand-in for the Beacon report SDK's upload switches. */
package com.tencent.beacon.upload;

public class UploadStrategy {
    public static boolean IS_COLLECT_MAC = true;
}
