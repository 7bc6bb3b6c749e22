/* Stand-in for the MSDK HTTP-DNS resolver: resolves through the host's resolver; ";"-joined addresses, "" when none. */
package com.tencent.msdk.dns;

import android.content.Context;
import android.util.Log;

import java.net.InetAddress;

public class MSDKDnsResolver {
    private static final MSDKDnsResolver instance = new MSDKDnsResolver();

    public static MSDKDnsResolver getInstance() {
        return instance;
    }

    public void init(Context context) {
        Log.i("MSDKDnsResolver", "init");
    }

    public String getAddrByName(String domain) {
        StringBuilder sb = new StringBuilder();
        try {
            for (InetAddress a : InetAddress.getAllByName(domain)) {
                sb.append(sb.length() == 0 ? "" : ";").append(a.getHostAddress());
            }
        } catch (Exception e) {
            Log.w("MSDKDnsResolver", "getAddrByName " + domain + ": " + e);
        }
        return sb.toString();
    }
}
