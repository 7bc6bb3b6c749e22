/*
 * Implemented by objects that receive SDK messages from EventController, which holds them only
 * weakly.
 */
package com.tencent.bs.event;

import android.os.Message;

public interface EventListener {
    void onEvent(Message msg);
}
