package com.tencent.tmselfupdatesdk.model;

/** Update information of an app: where its new package or patch is, and the patch algorithm. */
public class TMAppUpdateInfo {
    public String updateDownloadUrl;
    public byte patchAlgorithm;
}
