/*
 * Plain network snapshot whose defaults mean an undetected state, type -1 and empty strings.
 */
package com.tencent.bs.monitor;

public class NetworkStatus {

    public MonitorEvent state = MonitorEvent.UN_DETECT;

    public String networkOperator = "";

    public int networkType = -1;

    public boolean wap = false;

    public String apnName = "";

    public String wifiName = "";
}
