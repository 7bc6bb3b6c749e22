/* Stand-in for the MSDK login record. */
package com.tencent.msdk.api;

public class LoginRet {
    public int platform = 0;
}
