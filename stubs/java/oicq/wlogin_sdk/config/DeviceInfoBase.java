/* Stand-in for the login SDK's device profile base class. */
package oicq.wlogin_sdk.config;

public class DeviceInfoBase {
}
