/*
 * Stand-in for the GCloud plugin lifecycle hub: observers are made by class name (one per name)
 * and every activity event is passed to each of them in registration order.
 */
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    private final Map<String, GCloudAppLifecycleObserver> observers = new LinkedHashMap<>();

    public void addObserverByName(String className) {
        if (observers.containsKey(className)) {
            return;
        }
        try {
            observers.put(className, (GCloudAppLifecycleObserver) Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            Log.e("GCloudAppLifecycle", "addObserverByName " + className + ": " + e);
        }
    }

    private Iterable<GCloudAppLifecycleObserver> all() {
        return observers.values();
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        for (GCloudAppLifecycleObserver o : all()) o.onCreate(activity, savedInstanceState);
    }

    public void onStart() {
        for (GCloudAppLifecycleObserver o : all()) o.onStart();
    }

    public void onResume() {
        for (GCloudAppLifecycleObserver o : all()) o.onResume();
    }

    public void onPause() {
        for (GCloudAppLifecycleObserver o : all()) o.onPause();
    }

    public void onStop() {
        for (GCloudAppLifecycleObserver o : all()) o.onStop();
    }

    public void onDestroy() {
        for (GCloudAppLifecycleObserver o : all()) o.onDestroy();
    }

    public void onRestart() {
        for (GCloudAppLifecycleObserver o : all()) o.onRestart();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (GCloudAppLifecycleObserver o : all()) o.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        for (GCloudAppLifecycleObserver o : all()) o.onNewIntent(intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (GCloudAppLifecycleObserver o : all()) o.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
