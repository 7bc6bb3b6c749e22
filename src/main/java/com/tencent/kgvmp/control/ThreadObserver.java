/*
 * Samples this process's threads by name and sends the id of each thread whose name matches a
 * configured regular expression to GdpManager under the light-thread key. The pattern and sampler
 * are built once, in the singleton constructor, and start begins sampling only if a pattern
 * existed then.
 */
package com.tencent.kgvmp.control;

import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.gdp.GdpManager;
import com.tencent.kgvmp.json.GlobalConfig;
import com.tencent.kgvmp.report.FeatureFlags;
import com.tencent.kgvmp.util.ThreadSampler;

import java.util.Map;
import java.util.regex.Pattern;

public class ThreadObserver {
    private static volatile ThreadObserver instance = null;
    private Pattern pattern;
    private ThreadSampler observer;

    public static ThreadObserver getInstance() {
        if (instance == null) {
            synchronized (ThreadObserver.class) {
                if (instance == null) {
                    instance = new ThreadObserver();
                }
            }
        }
        return instance;
    }

    private ThreadObserver() {
        // The pattern is read only here, so a pattern set after the first getInstance is never
        // used. With no pattern, observer stays null and start does nothing.
        if (FeatureFlags.getThreadObserverPattern() != null) {
            pattern = Pattern.compile(FeatureFlags.getThreadObserverPattern());
            observer = new ThreadSampler(android.os.Process.myPid(), GlobalConfig.getInstance().config.threadObserverPeriod) {
                @Override
                public void onSample(Map<Integer, String> data) {
                    for (Map.Entry<Integer, String> entry : data.entrySet()) {
                        String name = entry.getValue();
                        // find() matches anywhere in the name, so the pattern Render matches
                        // GameRenderThread. The tid goes straight to GdpManager, and no affinity
                        // is applied here.
                        if (pattern.matcher(name).find()) {
                            GdpManager.getInstance().dispatch(MessageScene.LIGHT_THREAD_TID.getValue(), String.valueOf(entry.getKey()));
                        }
                    }
                }
            };
        }
    }

    public void start() {
        if (observer != null) {
            observer.start();
        }
    }
}
