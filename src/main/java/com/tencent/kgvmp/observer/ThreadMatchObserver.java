/*
 * Reacts only to THREAD_MATCH_RULES scene messages. It stores the value with FeatureFlags before
 * starting the ThreadObserver singleton, so the rules are already set when start runs. Each
 * matching message calls start again.
 */
package com.tencent.kgvmp.observer;

import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.control.ThreadObserver;
import com.tencent.kgvmp.report.FeatureFlags;

import java.util.HashMap;

/** 线程匹配规则监听器 */
public final class ThreadMatchObserver implements Observer {

  @Override
  public void onScene(int key, String value) {
    if (MessageScene.THREAD_MATCH_RULES.getValue() == key) {
      // 更新线程匹配规则
      FeatureFlags.setThreadMatchRules(value);
      ThreadObserver.getInstance().start();
    }
  }

  @Override
  public void onFps(int key, float[] values) {

  }

  @Override
  public void onDataMap(HashMap<String, String> valueMap) {

  }
}
