package com.tencent.bs.dl.d;

import com.tencent.bs.dl.common.DownloadInfo;

/** Callbacks of an app download: start, state changed, progress, install started, installed. */
public interface a_2 {
    void a(DownloadInfo downloadInfo);

    void b(DownloadInfo downloadInfo);

    void c(DownloadInfo downloadInfo);

    void d(DownloadInfo downloadInfo);

    void e(DownloadInfo downloadInfo);
}
