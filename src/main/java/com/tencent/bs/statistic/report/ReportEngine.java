/*
 * Sends grouped statistic items to the server through BaseEngine and passes each reply to one
 * ReportCallback. sendReports logs each item, wraps the list in a ReportLogReq and returns the
 * result of send(), which ReportManager uses as the request id. onFinished later hands that id
 * back as seq, so the caller can match a reply to its request.
 */
package com.tencent.bs.statistic.report;

import com.qq.taf.jce.JceStruct;
import com.tencent.bs.network.engine.BaseEngine;
import com.tencent.bs.statistic.jce.ReportLogReq;
import com.tencent.bs.statistic.jce.ReportLogRsp;
import com.tencent.bs.statistic.jce.StatItem;
import com.tencent.bs.util.Logger2;

import java.util.ArrayList;

/**
 * 上报统计数据引擎 <br>
 */
public class ReportEngine extends BaseEngine {

  /**
   * 回调函数
   */
  private ReportCallback callback = null;

  /**
   * 设置回调接口
   */
  public void setCallback(ReportCallback callback) {
    this.callback = callback;
  }

  /**
   * 发送数据到后台服务器
   * @param items:上报统计数据
   */
  public int sendReports(ArrayList<StatItem> items) {
    //判断请求数据的有效性
    if (items != null && (items.size() > 0)) {
      //打印后台的请求数据
      for (StatItem item : items) {
        Logger2.log("StatReportEngine_", "sendRequest: type = " + item.type + " subType=" + item.subType
                + " data = " + item.records);
      }
      //创建请求包体
      ReportLogReq request = new ReportLogReq();
      request.data = items;
      Logger2.log("StatReportEngine_", "sendRequest...");
      //发送后台,返回结果
      return send(request);
    }
    // -1 means no request was made, because the list was null or empty.
    return -1;
  }

  @Override
  protected void onFinished(int seq, JceStruct request, JceStruct response, int errCode) {
    //结果失败
    if (response == null) {
      Logger2.log("StatReportEngine_", "response is null");
      callback.onFinished(seq, null, null, errCode);
      return;
    }
    //有返回结果
    ReportLogRsp logRsp = (ReportLogRsp) response;
    Logger2.log("StatReportEngine_", "onFinished response:" + logRsp.ret);
    if (callback != null) {
      // A non-zero ret from the server becomes the error code, so the callback treats it as a
      // failure just like a failed request.
      if (logRsp.ret == 0) {
        callback.onFinished(seq, null, logRsp, 0);
      } else {
        callback.onFinished(seq, null, logRsp, logRsp.ret);
      }
    }
  }

  @Override
  protected void onHoldReady() {
    super.onHoldReady();
  }
}
