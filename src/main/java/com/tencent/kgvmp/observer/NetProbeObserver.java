/*
 * Starts the NetProbe singleton when the scene switches into PLAYING and stops it when the scene
 * leaves PLAYING, reporting each switch. Scene values arrive directly through onScene or as the
 * SCENE entry of a data map. Both paths feed updateScene, which compares the value against the
 * stored currentScene.
 */
package com.tencent.kgvmp.observer;

import com.tencent.kgvmp.config.DataType;
import com.tencent.kgvmp.config.GameState;
import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.core.NetProbe;
import com.tencent.kgvmp.util.ReportSender;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK <----> 网络探测器
 */
public final class NetProbeObserver implements Observer {

  /**
   * Starting as NO_SET means the first PLAYING value triggers a start.
   */
  private String currentScene = GameState.NO_SET.getValue();

  @Override
  public void onScene(int key, String value) {
    if (key == MessageScene.SCENE.getValue()) {
      updateScene(value);
    }
  }

  @Override
  public void onFps(int key, float[] values) {

  }

  @Override
  public void onDataMap(HashMap<String, String> valueMap) {
    for (Map.Entry<String, String> entry : valueMap.entrySet()) {
      // Every key must be a decimal integer; otherwise NumberFormatException escapes onDataMap.
      // Entries are visited in hash order.
      int key = Integer.parseInt(entry.getKey());
      if (key == MessageScene.SCENE.getValue()) {
        updateScene(entry.getValue());
        break;
      }
    }
  }

  /**
   * For example, NO_SET→PLAYING starts and reports PLAYING; PLAYING→PLAYING does nothing;
   * PLAYING→MAIN_UI stops and reports MAIN_UI. Non-playing→non-playing only updates the field.
   */
  private void updateScene(String value) {
    if (value.equals(GameState.PLAYING.getValue())
        && !this.currentScene.equals(GameState.PLAYING.getValue())) {
      NetProbe.getInstance().start();
      ReportSender.send(DataType.SCENE.getValue(), "netProbeScene",
              GameState.PLAYING.getValue());
    } else if (!value.equals(GameState.PLAYING.getValue())
        && this.currentScene.equals(GameState.PLAYING.getValue())) {
      NetProbe.getInstance().stop();
      ReportSender.send(DataType.SCENE.getValue(), "netProbeScene", value);
    }
    this.currentScene = value;
  }
}
