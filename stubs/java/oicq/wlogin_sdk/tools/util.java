/* Stand-in for the login SDK's util: the device fingerprint is the build fingerprint. */
package oicq.wlogin_sdk.tools;

public class util {
    public static String getDeviceFingerprint() {
        return android.os.Build.FINGERPRINT;
    }
}
