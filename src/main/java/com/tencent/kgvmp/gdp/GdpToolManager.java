/*
 * Pushes scene and frame-delay data to a remote service reached through an intent action, and also
 * sends all game data to ReportSender. bindGdpService binds the first service that answers the
 * action, and the inner connection keeps the server interface in a volatile field: it is set on
 * connect and cleared on disconnect. Each report method reads that field once into a local, so a
 * disconnect during the call cannot null it halfway. Remote pushes happen only while the feature
 * flag is on and a server is bound, so data sent before binding completes is not pushed.
 */
package com.tencent.kgvmp.gdp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.kgvmp.config.DataType;
import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.report.FeatureFlags;
import com.tencent.kgvmp.util.Logger2;
import com.tencent.kgvmp.util.ReportSender;
import com.tencent.kgvmp.util.TimeUtil;
import com.tencent.tgpa.gdptool.TGPAServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GdpToolManager {

  private static final String TAG = "TGPA_" + GdpToolManager.class.getSimpleName();
  /**
   * Created eagerly; its single connection object is reused for every bind call.
   */
  private static final GdpToolManager INSTANCE = new GdpToolManager();
  private GdpServiceConnection connection;
  private volatile TGPAServer server;

  private GdpToolManager() {
    connection = new GdpServiceConnection();
  }

  public static GdpToolManager getInstance() {
    return INSTANCE;
  }

  /**
   * Only the SCENE code is forwarded. Its value is stored under the code's decimal string, and the
   * OpenID is refreshed beside it. The ReportSender send runs only if both remote updates succeed,
   * because a RemoteException skips it.
   */
  public void reportSceneData(int messageScene, String info) {
    TGPAServer server = this.server;
    if (FeatureFlags.isGdpToolEnabled() && server != null
        && messageScene == MessageScene.SCENE.getValue()) {
      try {
        server.updateData(String.valueOf(messageScene), info);
        server.updateData("OpenID", FeatureFlags.getOpenId());
        ReportSender.send(DataType.SCENE.getValue(), "GdpToolScene", info);
      } catch (RemoteException e) {
      }
    }
  }

  public void bindGdpService(Context context) {
    Intent intent = new Intent("com.tencent.tgpa.gdptool.server.GdpService");
    PackageManager manager = context.getPackageManager();
    List<ResolveInfo> list = manager.queryIntentServices(intent, 0);
    // No service answers the action, so nothing is bound and server stays null.
    if (null == list || list.size() <= 0) {
      return;
    }

    // When several packages provide the service, the first resolved entry is chosen.
    ComponentName component = new ComponentName(list.get(0).serviceInfo.packageName,
        list.get(0).serviceInfo.name);

    Intent intentWrapper = new Intent(intent);
    intentWrapper.setComponent(component);
    intentWrapper.putExtra("client", "tgpa");
    try {
      context.bindService(intentWrapper, connection, Context.BIND_AUTO_CREATE);
    } catch (Exception e) {
      Logger2.logWithTag(TAG, "bind service failed: service=" + component);
    }
  }

  /**
   * key must be non-null. For "framedelay", value must be JSON object text: for example {"fps":30}
   * is pushed with an added time field, while a parse failure is swallowed and nothing is pushed.
   */
  public void reportGameData(String key, String value) {
    TGPAServer server = this.server;
    if (FeatureFlags.isGdpToolEnabled() && server != null
        && key.equals("framedelay")) {
      try {
        JSONObject jsonObject = new JSONObject(value);
        jsonObject.put("time", TimeUtil.formatCurrentTime(TimeUtil.TimeFormat.PATTERN3.getPattern()));
        server.updateData(key, jsonObject.toString());
      } catch (RemoteException | JSONException e) {
      }
    }
    // Runs outside the gated block, so game data is sent even when the flag is off, no server is
    // bound or the remote push failed.
    ReportSender.send(DataType.GAMEDATA.getValue(), key, value);
  }

  public void reportScenes(HashMap<String, String> maps) {
    int scene;
    String value;
    TGPAServer server = this.server;
    if (FeatureFlags.isGdpToolEnabled() && server != null) {
      for (Map.Entry<String, String> entry: maps.entrySet()) {
        // A non-numeric key throws NumberFormatException out of the method and ends the scan.
        scene = Integer.parseInt(entry.getKey());
        if (scene == MessageScene.SCENE.getValue()) {
          value = entry.getValue();
          try {
            server.updateData(String.valueOf(scene), value);
            server.updateData("OpenID", FeatureFlags.getOpenId());
          } catch (RemoteException e) {
          }
          // Only the first scene entry is reported
          break;
        }
      }
    }
  }

  private class GdpServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      server = TGPAServer.Stub.asInterface(iBinder);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      server = null;
    }
  }
}
