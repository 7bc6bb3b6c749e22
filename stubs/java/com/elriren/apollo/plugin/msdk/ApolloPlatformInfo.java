/* Stand-in for the Apollo MSDK plugin's platform settings. */
package com.elriren.apollo.plugin.msdk;

public class ApolloPlatformInfo {
    public String qqAppId;
    public String qqAppKey;
    public String wxAppId;
    public String msdkKey;
    public String offerId;
}
