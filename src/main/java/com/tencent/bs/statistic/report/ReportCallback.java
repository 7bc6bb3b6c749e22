package com.tencent.bs.statistic.report;

import com.tencent.bs.statistic.jce.ReportLogReq;
import com.tencent.bs.statistic.jce.ReportLogRsp;

/**
 * 上报统计数据，回调.
 */
public interface ReportCallback {
  /**
   * 上报回调，回调网络结果
   * @param requestId       请求Id
   * @param request         请求信息内容
   * @param response        返回信息内容
   * @param errorCode       错误码，0-成功，否则失败
   */
  void onFinished(int requestId, ReportLogReq request, ReportLogRsp response, int errorCode);
}
