/*
 * Holds the SDK's shared settings as public static fields: storage path and size limits, log tag
 * and version, retry and timeout values, task limits, server hosts, probe ports, and defaults for
 * native ping and traceroute. No field is final, so any code may reassign a value at run time, and
 * every later reader sees the new value.
 */
package com.tencent.gcloud.transceivertool.constant;

import java.io.File;

public class ConfigConsts {
// File configuration
    public static String  CLOUDCONTROLFILE          = "TGPA" + File.separator + ".tgpacloud";
    public static String  DEBUG_LOG_FILE            = "ENQ.log";
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes (100 MiB), which fits in an int without overflow.
     */
    public static int     FILE_DEFAUT_MAXSIZE       = 100 * 1024 * 1024;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, one tenth of FILE_DEFAUT_MAXSIZE.
     */
    public static int     FILE_COMPRESS_MAXSIZE     = 10  * 1024 * 1024;
    public static int     FILE_DEFAUT_MAXNUM        = 10;

// string format
    public static String LOG_TAG                    = "ENQSDK";
    /**
     * VERSION and VERSIONCODE are separate fields and neither is derived from the other, so a
     * release must change each one on its own.
     */
    public static String VERSION                    = "1.0.8.0.1";
    public static int    VERSIONCODE                = 8;

//重试次数相关
    public static int MAX_EXECUTE_COUNT             = 3;            //重试次数
    public static int MAX_SLEEPTIME                 = 2000;         //最大休眠时间

//超时时间相关
    public static int MAX_SOCKTIME                  = 1500;         //socket请求超时时间
    public static int MAX_HTTPTIME                  = 1000;         //http请求超时时间
    /**
     * HTTP and HTTPS get separate timeouts, and the HTTPS one is three times the HTTP one.
     */
    public static int MAX_HTTPSTIME                 = 3000;         //https请求超时时间

//任务执行相关
    public static int MAX_TASK_NUM                  = 5;            //最大的并行的任务个数
    /**
     * Taken from the Android SDK constant LOLLIPOP, which is API level 21, so the minimum follows
     * that constant rather than a literal.
     */
    public static int MIN_OSVERSON                  = android.os.Build.VERSION_CODES.LOLLIPOP;   //最小的手机系统要求
    public static int MAX_RANGE_SIZE                = 200 ;           // 最大的范围
    public static int MAX_TASKLIST_SIZE             = 100;


    public static int MIN_QUERY_TASKCLOUD_INTERVAL  = 10000;         //最小查询时间为10000ms

// platform and auth
    public static int TDM_SRCID                     = 20014;
    public static String COS_DEFAULT_APPID          = "YOUR_COS_APPID";
    public static String COS_DEFAULT_BUCKET         = "transceivertool";
    public static String COS_DEFAULT_DOMAIN         = ".myqcloud.com" ;

// openurl
    public static String SDK_OPEN_LOG               = "D00QPGxYAdSXy67zRwv";
    public static String SDK_CLOSE_LOG              = "D99QmaNDQhsfTUJMkWj";

// default cloudctrl & config & error detect server url
    public static String DEBUG_CLOUDCONTROL_URL     = "testcloud.netprobe.example/cloudctrl/cloud_ctrl";
    public static String DEBUG_CLOUDCONFIG_URL      = "probetest.netprobe.example/probe_server";
    public static String DEBUG_LDNS_HOST_URL        = "probetest.netprobe.example/probe_redis";
    public static String DEBUG_V6IP_HOST_URL        = "boce.netprobe.example/getip";

    public static String RELEASE_CLOUDCONTROL_URL   = "cloud.netprobe.example/cloudctrl/cloud_ctrl";
    public static String RELEASE_CLOUDCONFIG_URL    = "probe.netprobe.example/probe_server";
    public static String RELEASE_LDNS_HOST_URL      = "probe.netprobe.example/probe_redis";
    public static String RELEASE_V6IP_HOST_URL      = "boce.netprobe.example/getip";

// probe server host ip
public static int   PROBE_TCP_PORT                  = 8888;
    public static int   PROBE_UDP_PORT                  = 6666;

    public static String PROBE_HOST_V4              = "1.1.1.1";
    /**
     * The IPv6 probe host is written in brackets, the form an IPv6 literal takes as a URL host.
     * The IPv4 host has no brackets.
     */
    public static String PROBE_HOST_V6              = "[2001:db8::406]";


// native execute

    public static int DEFAULT_PING_COUNT            = 3;
    public static int DEFAULT_PING_DURATION         = 20;
    public static int DEFAULT_PING_SIZE             = 16;
    public static int DEFAULT_TRACERT_METHOD        = 1;
    public static int DEFAULT_TRACERT_MAX_HOP       = 30;

//native tracert
    public static int NATIVE_TRACERT_METHOD         = 6;
}
