/*
 * Routes haptic playback requests, each a scene number plus string parameters, to one of three
 * players that all call the shared HapticUtils singleton. play maps the scene through MessageScene
 * and picks the prebaked-effect, file-stream or looped-pattern path. Each path parses its numeric
 * parameters from strings, replaces bad or out-of-range values with defaults, and then calls
 * HapticUtils. play and stop do nothing, and getStatus returns 0, while FeatureFlags is disabled.
 * HapticUtils is initialised once, when the singleton is first built, and only if an application
 * context exists at that time.
 */
package com.tencent.kgvmp.control;

import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.effect.EffectConfig.Effect;
import com.tencent.kgvmp.effect.HapticUtils;
import com.tencent.kgvmp.report.FeatureFlags;
import com.tencent.kgvmp.util.AppContext;
import com.tencent.kgvmp.util.Logger2;
import com.tencent.kgvmp.util.PathResolver;

import java.util.Map;

/**
 * 震动控制
 */
public final class HapticController {

    private static volatile HapticController instance = null;
    /**
     * Both the starting interval for playPattern and the floor it enforces, so a requested
     * interval of 20 is raised to 50.
     */
    private static int defaultInterval = 50; // 间歇播放的间隔默认值，也是最小值

    /**
     * If AppContext has no context yet, HapticUtils is not initialised here, and because the
     * constructor runs only once this instance never tries again.
     */
    private HapticController() {
        if (AppContext.getContext() != null) {
            HapticUtils.getInstance().init(AppContext.getContext());
        }
    }

    /**
     * Double-checked locking, where the volatile field lets other threads see the fully built
     * instance.
     */
    public static HapticController getInstance() {
        if (instance == null) {
            synchronized (HapticController.class) {
                if (instance == null) {
                    instance = new HapticController();
                }
            }
        }
        return instance;
    }

    // 触发预置震动
    private void playExtPrebaked(Map<String, String> params) {
        // Defaults apply when a key is absent or its value is null: effect label EFFECT1 and full
        // strength 100. A strength that fails to parse prints its stack trace and also keeps 100.
        String effect = "EFFECT1";
        int strength = 100;

        if (params.containsKey("effect")) {
            effect = params.get("effect");
        }

        if (params.containsKey("strength")) {
            try {
                String strStrength = params.get("strength");
                if (strStrength != null) {
                    strength = Integer.parseInt(strStrength);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }


        Effect effectEnum = Effect.fromLabel(effect);
        // An out-of-range strength is reset to 100 rather than clamped to the nearest bound, so
        // both 150 and 0 play at 100.
        if (strength > 100 || strength < 1) {
            strength = 100;
        }

        Logger2.debugFormat("playExtPrebaked: effect=%s, strength=%d", effectEnum.name(), strength);
        HapticUtils.getInstance().playEffect(effectEnum, strength);
    }

    // 触发实时流数据
    private void playRTPStream(Map<String, String> params) {
        // Without a path nothing is played or logged. Amplitude defaults to 255, the top of the
        // accepted 1 to 255 range, and an unparsable value keeps that default.
        String path = null;
        int amplitude = 255;

        if (params.containsKey("path")) {
            path = params.get("path");
        }

        if (params.containsKey("amplitude")) {
            try {
                String strAmplitude = params.get("amplitude");
                if (strAmplitude != null) {
                    amplitude = Integer.parseInt(strAmplitude);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (path != null) {
            // Values outside 1 to 255 fall back to 255, so both 300 and 0 become 255.
            if (amplitude < 1 || amplitude > 255) {
                amplitude = 255;
            }

            Logger2.debugFormat("playRTPStream: path=%s, amplitude=%d", path, amplitude);
            HapticUtils.getInstance().playActFile(path, amplitude);
        }
    }


    // 触发预定义的循环触发的震动
    private void playPattern(Map<String, String> params) {
        // Defaults are one loop, amplitude 255 and the minimum interval. Each numeric key that is
        // missing, null or unparsable keeps its default.
        int loop = 1;
        String path = null;
        int amplitude = 255;
        int interval = defaultInterval;

        if (params.containsKey("path")) {
            path = params.get("path");
        }

        if (params.containsKey("amplitude")) {
            try {
                String strAmplitude = params.get("amplitude");
                if (strAmplitude != null) {
                    amplitude = Integer.parseInt(strAmplitude);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (params.containsKey("loop")) {
            try {
                String strLoop = params.get("loop");
                if (strLoop != null) {
                    loop = Integer.parseInt(strLoop);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (params.containsKey("interval")) {
            try {
                String strInterval = params.get("interval");
                if (strInterval != null) {
                    interval = Integer.parseInt(strInterval);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Values are normalised only when a path is given. Loop below 1 becomes 1, amplitude
        // outside 1 to 255 becomes 255, and interval below defaultInterval is raised to it, so
        // loop=0, amplitude=0, interval=10 plays as 1, 255, 50.
        if (path != null) {
            if (loop < 1) {
                loop = 1;
            }
            if (amplitude < 1 || amplitude > 255) {
                amplitude = 255;
            }
            if (interval < defaultInterval) {
                interval = defaultInterval;
            }

            Logger2.debugFormat("playPattern: path=%s, loop=%d, amplitude=%d, interval=%d", path, loop, amplitude, interval);
            try {
                // The path is resolved, then the whole file is read as UTF-8: the \A delimiter
                // matches only at the start of input, so next() returns the entire content. A
                // missing or empty file throws, the catch below handles it, and neither
                // HapticUtils call runs.
                String filePath = PathResolver.resolve(path);
                try (java.util.Scanner text = new java.util.Scanner(new java.io.File(filePath), "UTF-8")) {
                    HapticUtils.getInstance().playLoopPattern(text.useDelimiter("\\A").next(), loop, amplitude);
                }
                // The interval is passed only here, after the pattern has started, together with
                // the same amplitude.
                HapticUtils.getInstance().updateLoopParams(amplitude, interval);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scene values other than the three haptic scenes reach the default branch and do nothing.
     */
    public void play(int scene, Map<String, String> params) {
        if (FeatureFlags.isEnabled()) {
            MessageScene messageScene = MessageScene.fromValue(scene);

            switch (messageScene) {
                case RichtapHapticExtPrebaked:
                    playExtPrebaked(params);
                    break;
                case RichtapHapticRTPStream:
                    playRTPStream(params);
                    break;
                case RichtapHapticPattern:
                    playPattern(params);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns 0 when the feature flag is off, -1 when HapticUtils reports no support, 3 when it is
     * supported but usesFallback is true, and 1 otherwise.
     */
    public int getStatus() {
        if (FeatureFlags.isEnabled()) {
            if (HapticUtils.getInstance().isRichtapSupported()) {
                if (HapticUtils.getInstance().usesFallback()) {
                    return 3;
                } else {
                    return 1;
                }
            } else {
                return -1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Ignored while the feature flag is off.
     */
    public void stop() {
        if (FeatureFlags.isEnabled()) {
            HapticUtils.getInstance().stop();
        }
    }
}
