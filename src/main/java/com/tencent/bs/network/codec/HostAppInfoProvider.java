/*
 * Describes the host app for request heads, using the context SdkContext holds: an MD5 of its
 * first signing certificate, and its target SDK level.
 */
package com.tencent.bs.network.codec;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.bs.SdkContext;
import com.tencent.bs.util.Md5Utils;

/** The host app's signing certificate (uppercase MD5 hex) and target SDK. */
public class HostAppInfoProvider {
    private static volatile HostAppInfoProvider instance;

    public static HostAppInfoProvider getInstance() {
        if (instance == null) {
            synchronized (HostAppInfoProvider.class) {
                if (instance == null) {
                    instance = new HostAppInfoProvider();
                }
            }
        }
        return instance;
    }

    public String getSignature() {
        Context context = SdkContext.getInstance().getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first certificate is hashed. A missing context, no signatures, or a hashing
            // failure all give "", because every error is caught.
            return Md5Utils.md5HexUpper(info.signatures[0].toByteArray());
        } catch (Exception e) {
            return "";
        }
    }

    public int getTargetSdkVersion() {
        Context context = SdkContext.getInstance().getContext();
        // Returns 0 before SdkContext.init instead of dereferencing the null context.
        return context == null ? 0 : context.getApplicationInfo().targetSdkVersion;
    }
}
