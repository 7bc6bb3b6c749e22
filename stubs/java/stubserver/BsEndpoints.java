/*
 * Stand-in server: the endpoints of the Bs area (see StubServer). The protocol server of
 * com.tencent.bs at https://bssdk.example.com/bssdk: PkgReq -> inflated body (no cipher, as the
 * libbs-sec stand-in sends it) -> Request -> each command, answered as PkgRsp{head,
 * deflate(Response)}. InitializeSdk/AuthSdk issue tickets (a request of another command without a
 * known ticket gets csTicketState 2); GetSettings returns the settings held in `settings`;
 * ReportLog stores the rows in `reports`; CheckIsTencentDownApp answers from `tencentApps`
 * (package -> signature MD5); GetApkInfo from `apkUpdates`. `fault` and `nextTicketState`
 * switch on the error cases.
 */
package stubserver;

import com.qq.taf.jce.JceStruct;
import com.tencent.bs.dl.jce.CheckIsTencentDownAppRequest;
import com.tencent.bs.dl.jce.CheckIsTencentDownAppResponse;
import com.tencent.bs.network.codec.Compressor;
import com.tencent.bs.network.codec.JceSerializer;
import com.tencent.bs.network.jce.AuthSdkReq;
import com.tencent.bs.network.jce.AuthSdkRsp;
import com.tencent.bs.network.jce.GetSettingsRequest;
import com.tencent.bs.network.jce.GetSettingsResponse;
import com.tencent.bs.network.jce.InitializeSdkReq;
import com.tencent.bs.network.jce.InitializeSdkRsp;
import com.tencent.bs.network.jce.PkgReq;
import com.tencent.bs.network.jce.PkgRsp;
import com.tencent.bs.network.jce.PkgRspHead;
import com.tencent.bs.network.jce.Request;
import com.tencent.bs.network.jce.Response;
import com.tencent.bs.network.jce.RspHead;
import com.tencent.bs.network.jce.SettingsCfg;
import com.tencent.bs.statistic.jce.ReportLogReq;
import com.tencent.bs.statistic.jce.ReportLogRsp;
import com.tencent.bs.statistic.jce.StatItem;
import com.tencent.tmselfupdatesdk.apkupdate.ApkUpdateParam;
import com.tencent.tmselfupdatesdk.apkupdate.GetApkInfoReq;
import com.tencent.tmselfupdatesdk.apkupdate.GetApkInfoRsp;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class BsEndpoints {
    public static final String PATH = "/bssdk";
    /**
     * Error switches: "500", "short" (a 3-byte body), "garbage" (no PkgRsp), "notzlib" (a body
     * that does not inflate), "noticket" (init and auth give no tickets).
     */
    public static volatile String fault;
    /** csTicketState of the next reply to an ordinary command (then back to -1). */
    public static final AtomicInteger nextTicketState = new AtomicInteger(-1);
    public static final Set<String> tickets = ConcurrentHashMap.newKeySet();
    /** Settings by type, JCE-encoded. */
    public static final Map<Integer, byte[]> settings = new ConcurrentHashMap<>();
    public static final List<StatItem> reports = new CopyOnWriteArrayList<>();
    /** Every request decoded, in order. */
    public static final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Package name -> uppercase MD5 of its signature, for CheckIsTencentDownApp. */
    public static final Map<String, String> tencentApps = new ConcurrentHashMap<>();
    public static final Map<String, TMAppUpdateInfo> apkUpdates = new ConcurrentHashMap<>();
    private static final AtomicInteger ticketCounter = new AtomicInteger();

    private BsEndpoints() {
    }

    static void register() {
        StubServer.handle(PATH, BsEndpoints::protocol);
    }

    public static void reset() {
        fault = null;
        nextTicketState.set(-1);
        tickets.clear();
        settings.clear();
        reports.clear();
        requests.clear();
        tencentApps.clear();
        apkUpdates.clear();
    }

    private static void protocol(HttpExchange ex) throws IOException {
        byte[] in = StubServer.readBody(ex);
        String f = fault;
        if ("500".equals(f)) {
            StubServer.reply(ex, 500, "text/plain", "fault".getBytes());
            return;
        } else if ("short".equals(f)) {
            StubServer.reply(ex, 200, null, new byte[] {1, 2, 3});
            return;
        } else if ("garbage".equals(f)) {
            StubServer.reply(ex, 200, null, "not a package at all".getBytes());
            return;
        }
        PkgReq pkg = JceSerializer.decode(in, PkgReq.class);
        Request req = pkg == null || pkg.body == null ? null : JceSerializer.decode(Compressor.decompress(pkg.body), Request.class);
        if (req == null || req.mpReq == null) {
            StubServer.reply(ex, 400, "text/plain", "bad request".getBytes());
            return;
        }
        requests.add(req);
        Response rsp = new Response();
        rsp.head = new RspHead();
        rsp.mpRsp = new HashMap<>();
        boolean ordinary = !req.mpReq.containsKey(0) && !req.mpReq.containsKey(1);
        if (ordinary && (pkg.head == null || !tickets.contains(String.valueOf(pkg.head.ticket)))) {
            rsp.head.csTicketState = 2;
        } else {
            int forced = ordinary ? nextTicketState.getAndSet(-1) : -1;
            rsp.head.csTicketState = Math.max(forced, 0);
            for (Map.Entry<Integer, byte[]> e : req.mpReq.entrySet()) {
                JceStruct reply = answer(e.getKey(), e.getValue());
                if (reply != null) {
                    rsp.mpRsp.put(e.getKey(), JceSerializer.serialize(reply));
                }
            }
        }
        PkgRsp out = new PkgRsp(new PkgRspHead(), "notzlib".equals(f) ? "plain, not deflated".getBytes()
                : Compressor.compress(JceSerializer.serialize(rsp)));
        StubServer.reply(ex, 200, "application/octet-stream", JceSerializer.serialize(out));
    }

    private static JceStruct answer(int cmd, byte[] body) {
        switch (cmd) {
            case 0: {
                AuthSdkReq r = JceSerializer.decode(body, AuthSdkReq.class);
                AuthSdkRsp a = new AuthSdkRsp();
                if (r != null && r.appKey != null && !r.appKey.isEmpty() && !"noticket".equals(fault)) {
                    a.ST = issue("ST");
                    a.skey = ("skey-" + ticketCounter.get()).getBytes(StandardCharsets.UTF_8);
                }
                return a;
            }
            case 1: {
                InitializeSdkReq r = JceSerializer.decode(body, InitializeSdkReq.class);
                InitializeSdkRsp a = new InitializeSdkRsp();
                if (r != null && r.appKey != null && !r.appKey.isEmpty() && !"noticket".equals(fault)) {
                    a.ST = issue("ST");
                    a.skey = ("skey-" + ticketCounter.get()).getBytes(StandardCharsets.UTF_8);
                }
                return a;
            }
            case 2: {
                ReportLogReq r = JceSerializer.decode(body, ReportLogReq.class);
                ReportLogRsp a = new ReportLogRsp();
                if (r == null || r.data == null) {
                    a.ret = 1;
                } else {
                    reports.addAll(r.data);
                }
                return a;
            }
            case 4: {
                GetSettingsRequest r = JceSerializer.decode(body, GetSettingsRequest.class);
                GetSettingsResponse a = new GetSettingsResponse();
                a.settings = new ArrayList<>();
                for (Integer type : r == null || r.typeList == null ? new ArrayList<Integer>() : r.typeList) {
                    if (settings.containsKey(type)) {
                        SettingsCfg c = new SettingsCfg();
                        c.type = type;
                        c.cfg = settings.get(type);
                        a.settings.add(c);
                    }
                }
                return a;
            }
            case 7: {
                CheckIsTencentDownAppRequest r = JceSerializer.decode(body, CheckIsTencentDownAppRequest.class);
                if (r == null) {
                    return new CheckIsTencentDownAppResponse(1, 0, "");
                }
                String sig = tencentApps.get(String.valueOf(r.pkgName));
                boolean ok = sig != null && sig.equalsIgnoreCase(r.pkgSig);
                return new CheckIsTencentDownAppResponse(0, ok ? 1 : 0,
                        ok ? StubServer.md5((r.pkgName + "|" + r.pkgSig).getBytes(StandardCharsets.UTF_8)) : "");
            }
            case 8: {
                GetApkInfoReq r = JceSerializer.decode(body, GetApkInfoReq.class);
                GetApkInfoRsp a = new GetApkInfoRsp();
                a.updateInfos = new ArrayList<>();
                for (ApkUpdateParam p : r == null || r.params == null ? new ArrayList<ApkUpdateParam>() : r.params) {
                    TMAppUpdateInfo info = apkUpdates.get(p.packageName);
                    if (info != null && info.versionCode > p.versionCode) {
                        a.updateInfos.add(info);
                    }
                }
                return a;
            }
            default:
                return null;
        }
    }

    private static byte[] issue(String prefix) {
        String st = prefix + "-" + ticketCounter.incrementAndGet();
        tickets.add(st);
        return st.getBytes(StandardCharsets.UTF_8);
    }
}
