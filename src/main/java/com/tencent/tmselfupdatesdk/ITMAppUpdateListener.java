package com.tencent.tmselfupdatesdk;

/** Listener of the self-update SDK's app update. */
public interface ITMAppUpdateListener {
}
