/*
 * Hands each scene key/value pair and each whole data map straight to GdpToolManager's report
 * methods, without filtering or conversion. FPS arrays are discarded.
 */
package com.tencent.kgvmp.observer;

import com.tencent.kgvmp.gdp.GdpToolManager;

import java.util.HashMap;

/**
 * SDK <----> Forward模式嵌入工具
 *
 * <p>转发上报模式,仅作为数据通道
 */
public class ForwardObserver implements Observer {

  @Override
  public void onScene(int key, String value) {
    GdpToolManager.getInstance().reportSceneData(key, value);
  }

  @Override
  public void onFps(int key, float[] values) {
  }

  @Override
  public void onDataMap(HashMap<String, String> valueMap) {
    GdpToolManager.getInstance().reportScenes(valueMap);
  }
}
