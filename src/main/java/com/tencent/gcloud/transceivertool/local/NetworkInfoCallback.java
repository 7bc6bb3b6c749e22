package com.tencent.gcloud.transceivertool.local;

import java.util.ArrayList;

public interface NetworkInfoCallback {
    /*
     * 函数名: int notifyRateInfo(NetworkInfo taskInfo)
     * 功能描述: 通知结果
     * 输入参数:  任务状态
     * 回调函数:  无
     */
    int notifyRateInfo(NetworkInfo taskInfo);
    /**
     * Delivers results for several entries in one call, unlike notifyRateInfo.
     */
    int notifyDelayInfo(ArrayList<NetworkInfo> listTaskInfo);
}
