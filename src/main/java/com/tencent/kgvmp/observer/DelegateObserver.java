/*
 * Passes scene events and data maps unchanged to the DelegateController singleton. FPS events are
 * dropped, so the controller never sees them.
 */
package com.tencent.kgvmp.observer;

import com.tencent.kgvmp.core.DelegateController;

import java.util.HashMap;

/**
 * SDK <----> 业务代理模式嵌入工具
 */
public class DelegateObserver implements Observer {

  @Override
  public void onScene(int key, String value) {
    DelegateController.getInstance().onScene(key, value);
  }

  @Override
  public void onFps(int key, float[] values) {

  }

  @Override
  public void onDataMap(HashMap<String, String> valueMap) {
    DelegateController.getInstance().onDataMap(valueMap);
  }
}
