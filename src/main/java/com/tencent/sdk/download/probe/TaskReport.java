package com.tencent.sdk.download.probe;

import com.tencent.sdk.base.env.FeatureConfig;
import com.tencent.downloader.engine.DownloadRequest;

import java.util.List;

public final class TaskReport
{
  public int stateCode = 0;
  public long startOffset = 0L;
  public long contentLength = -1L;
  public int resultCode = -1;
  public long elapsedTime = -1L;
  public String serverIp = "";
  public String channelId = "";

  /**
   * Builds one comma-separated line in a fixed field order: the six fields above, the feature
   * flag, whether any task is hijacked, whether all are, the HTTP code (-1 without a
   * request), size (0 unless positive), threadSeq and channelId. Reordering the appends changes
   * the format.
   */
  public final String buildReport(DownloadRequest request, List<DownloadTask> tasks, int threadSeq, long size)
  {
	StringBuilder sb = new StringBuilder();
    sb.append(stateCode).append(",")
		.append(startOffset).append(",").append(contentLength)
		.append(",").append(resultCode).append(",")
		.append(elapsedTime).append(",")
		.append(serverIp).append(",");
    int feature = FeatureConfig.getInt("down_hijack_force_feature", 0, 1, 0);
    boolean anyHijacked = false;
    if (tasks.size() > 0) {
      for (DownloadTask task : tasks) {
        if (!task.hijacked) continue;
        anyHijacked = true;
        // channelId is overwritten with the first hijacked task's value, and it
        // stays on this object after the call.
        channelId = task.channelId;
        break;
      }
    }
    boolean allHijacked = false;
    // With an empty list both flags stay false, so "all" is never reported for zero tasks.
    if (tasks.size() > 0) {
      boolean all = true;
      for (DownloadTask task : tasks) {
        if (task.hijacked) continue;
        all = false;
        break;
      }
      allHijacked = all;
    }
    int httpCode = request != null ? request.getHttpCode() : -1;
    sb.append(feature).append(",");
    sb.append(anyHijacked ? "1" : "0").append(",");
    sb.append(allHijacked ? "1" : "0").append(",");
    sb.append(httpCode).append(",");
    sb.append(size > 0L ? Long.valueOf(size) : "0").append(",");
    sb.append(threadSeq).append(",");
    sb.append(channelId);
    return sb.toString();
  }
}
