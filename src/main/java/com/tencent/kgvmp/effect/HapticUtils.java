/*
 * Plays haptic effects on an Android Vibrator: prebaked effects, JSON event patterns (once or
 * looped) and .act files, each either through extended VibrationEffect factory methods reached by
 * reflection or through a fallback of standard one-shot and waveform effects. init on the
 * singleton fetches the Vibrator, starts a HandlerThread running VibrationHandler and probes for
 * the extended methods; public play calls log an error and return until it has run. Each play on
 * the caller's thread cancels a queued loop round, starts the vibration, then posts its length
 * through setLoopDelay so a loop can resume afterwards. Only the handler thread touches loop
 * state, applying messages in order.
 */
package com.tencent.kgvmp.effect;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MemoryFile;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import com.tencent.kgvmp.util.Logger2;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HapticUtils {
    private static final String TAG = "AACHapticUtils";
    /**
     * Message codes handled by VibrationHandler.handleMessage; each is posted from a matching
     * outer method, e.g. WHAT_LOOP_PATTERN from playLoopPattern, WHAT_DELAY_LOOP_PARAMS from
     * setLoopDelay and WHAT_CANCEL_LOOP from cancelLoop.
     */
    private static final int WHAT_LOOP_PATTERN = 1;
    private static final int WHAT_DELAY_LOOP_PARAMS = 2;
    private static final int WHAT_UPDATE_LOOP_PARAMS = 3;
    private static final int WHAT_PLAY_LOOP = 5;
    private static final int WHAT_LOOP_FINISHED = 6;
    private static final int WHAT_STOP_LOOP = 7;
    private static final int WHAT_SWITCH_MODULE = 8;
    private static final int WHAT_CANCEL_LOOP = 9;
    private static final String VERSION_NAME = "V003.0828";
    /**
     * Sample-rate codes read from byte 5 of an .act file by parseRtpDuration and playActFallback;
     * with 8BIT the data length is divided by 48 and with 16BIT by 24 to get milliseconds.
     */
    private static final int RTP_SAMPLERATE_8BIT = 0;
    private static final int RTP_SAMPLERATE_16BIT = 1;

    /**
     * Minimum SDK levels compared against Build.VERSION.SDK_INT: the storage level gates the
     * permission check in init, the waveform level gates any use of VibrationEffect, and the
     * stream level picks the ParcelFileDescriptor form of createStream.
     */
    private int VIBRATOR_STORAGE_VERSION;
    private int VIBRATOR_WAVEFORM_VERSION;
    private int VIBRATOR_STREAM_VERSION;
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile HapticUtils instance;
    private Vibrator vibrator;
    private HandlerThread handlerThread;
    /**
     * Bound to handlerThread's Looper; every loop message is queued here and handled one at a time
     * on that thread.
     */
    private VibrationHandler handler;
    /**
     * Holds the last .act file's bytes for the stream effect; closed and replaced by
     * freeSharedMemory on the next playActFile call.
     */
    private MemoryFile sharedMemory;

    /** True to enable richtap software effect, false to support the vibrator
     *  (default enable). However, Whether turn on the richtap still depends on
     *  whether the system integrates richtap software.
     **/
    private boolean useRichtap;

    /**
     * Lazy singleton with double-checked locking: the unsynchronized check skips the lock once the
     * instance exists, and the second check inside the lock stops two racing threads from each
     * building one.
     */
    public static HapticUtils getInstance() {
        if (instance == null) {
            synchronized (HapticUtils.class) {
                if (instance == null) {
                    instance = new HapticUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to get an object. useRichtap starts true, but init
     * re-decides it at once through setRichtapDisabled(false).
     */
    private HapticUtils() {
        this.useRichtap = true;
        this.sharedMemory = null;
        this.VIBRATOR_STORAGE_VERSION = Build.VERSION_CODES.M;
        this.VIBRATOR_WAVEFORM_VERSION = Build.VERSION_CODES.O;
        this.VIBRATOR_STREAM_VERSION = Build.VERSION_CODES.Q;
        this.debugEnabled = false;
    }

    /**
     * Must run before any play method. Order matters: the handler thread is started before
     * setRichtapDisabled, which returns early while handler is null. Calling init again replaces
     * the Vibrator and the handler thread, which drops any loop in progress. Returns the singleton
     * for chaining.
     */
    public HapticUtils init(Context context) {
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        Logger2.debugFormat("init ,version: %s", VERSION_NAME);
        startHandlerThread();
        setRichtapDisabled(false);

        // Do some checks
        if (Build.VERSION.SDK_INT >= VIBRATOR_STORAGE_VERSION) {
            if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                Logger2.error(TAG,"READ_EXTERNAL_STOREAGE permission isn't granted");
            }
        }
        return instance;
    }

    /** Used to play a predefined effect */
    public void playEffect(EffectConfig.Effect hapticEffect, int amplitude) {
        // Validation picks one error in order: missing init, null effect, then amplitude outside
        // 1..100; any of them skips playback and is logged at the end. The effect's getValue is
        // used as its length in ms, both for the fallback vibration and for the loop delay.
        String errMsg = null;
        int duration = 0;
        if (this.vibrator == null) {
            errMsg = "Please call the init method";
        } else if (hapticEffect == null) {
            errMsg = "Effect is null";
        } else if (amplitude < 1 || amplitude > 100) {
            errMsg = "Strength must be between 1 and 100 inclusive (strength=" + amplitude + ")";
        } else {
            duration = hapticEffect.getValue();
            if (!this.useRichtap) {
                // The fallback maps 1..100 onto 0..255 with integer math, e.g. amplitude 50 gives
                // 50*255/100 = 127; vibrateOneShot then clamps it to at least 1 and posts the loop
                // delay itself, hence the return.
                vibrateOneShot(duration, amplitude*255/100);
                return;
            }
            // Removes a queued loop round so it cannot fire on top of this effect; setLoopDelay
            // below reschedules the loop, if rounds remain, after this effect's length.
            cancelLoop();
            if (Build.VERSION.SDK_INT >= VIBRATOR_WAVEFORM_VERSION) {
                try {
                    // createExtPrebaked is not part of the public VibrationEffect API, so it is
                    // looked up by name and given the effect label and the raw 1..100 amplitude.
                    // If the method is missing only a warning is logged and nothing vibrates, yet
                    // the loop delay below is still posted.
                    Class<?> caller = VibrationEffect.class;
                    Method method = caller.getMethod("createExtPrebaked", String.class,
                            int.class);
                    VibrationEffect auEffect = (VibrationEffect) method.invoke(null,
                            hapticEffect.getLabel(), amplitude);
                    this.vibrator.vibrate(auEffect);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    Logger2.warn(TAG, "The system doesn't integrate richtap software");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else {
                // Below the waveform SDK level there is no amplitude control, so only the length
                // is used.
                this.vibrator.vibrate(duration);
            }
            setLoopDelay(duration);
            return;
        }

        Logger2.error(TAG, errMsg);
    }

    /**
     * Used to play a sequence
     *
     * @param jsonStr The sequence in the json format
     * @param amplitude[0,255]
     */
    private void playRichtapPattern(String jsonStr, int amplitude) {
        // amplitude here is 0..255 and is passed unchanged to createPattern; with the extended
        // methods off, playPatternFallback renders the same JSON as a plain waveform instead.
        if (!useRichtap) {
            playPatternFallback(jsonStr,amplitude);
            return;
        }
        String errMsg;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray patternArray = jsonObj.getJSONArray("Pattern");
            // At most 16 events are read and any beyond are ignored, e.g. a Pattern array of 20
            // entries plays its first 16.
            int size = Math.min(patternArray.length(), 16);
            // startTimeLast and durationLast track the end of the last accepted event; each new
            // RelativeTime must not fall before that end, and the gap becomes the event's
            // waitTime.
            int duration = 0;
            int startTimeLast = 0;
            int durationLast = 0;
            JSONObject eventObj;
            int[] type = new int[size];//Even list,arrayMap : signal type(0：continuous，1: transient)
            int[] waitTime = new int[size];//Even list,arrayMap : time to wait before play
            int[] timeout = new int[size];//Even list,arrayMap：the playback duration
            Vector<String> tempEffectNameList = new Vector<>();//Even list,the effect name when the type is transient
            Vector<Integer> tempStrengthList = new Vector<>();//Even list,the Intensity of the effect
            // when the type is transient
            Vector<Integer> tempAlogTypeList = new Vector<>();//Odd list,arrayMap:AlgoType of the waveform
            // when the type is  continuous
            Vector<Integer> tempArrayList = new Vector<>(3 * 4); //Odd list,arrayMap：
            // Elements of array（contains 12 integers）,Four points(every point contains 3 integers)
            for (int i = 0; i < size; i++) {
                // Each Pattern entry wraps its fields in an Event object; a missing key throws
                // JSONException, caught at the end, so nothing plays.
                eventObj = patternArray.getJSONObject(i);
                eventObj = eventObj.getJSONObject("Event");
                String signalType = eventObj.getString("EventType");
                // PREBAKED is stored as type 1, SINE as 0 and ENVELOPE as 2.
                if (TextUtils.equals("PREBAKED", signalType)) {
                    type[i] = 1;
                    // Worked example: a previous event at RelativeTime 100 with Duration 50 ends
                    // at 150; RelativeTime 180 gives waitTime 30, while 140 is rejected and ends
                    // parsing.
                    if (eventObj.getInt("RelativeTime") < startTimeLast + durationLast) {
                        errMsg = "Event " + i + ": the RelativeTime needs smaller than the sum of " +
                                "startTimeLast and durationLast.";
                        Logger2.error(TAG, errMsg);
                        break;
                    }
                    waitTime[i] = eventObj.getInt("RelativeTime") - startTimeLast -
                            durationLast;
                    String tempSignalName = eventObj.getString("SignalName");
                    // The regex accepts EFFECT1 to EFFECT18 only: EFFECT9 through [1-9], EFFECT1
                    // and EFFECT10 to EFFECT18 through 1[0-8]?; EFFECT0, EFFECT19 and EFFECT20
                    // fail.
                    if (!TextUtils.isEmpty(tempSignalName) && tempSignalName.matches(
                            "^EFFECT([1-9]|(1[0-8]?))$")) {
                        tempEffectNameList.add(tempSignalName);
                        // The end-of-event tracking moves only after the name is accepted.
                        startTimeLast = eventObj.getInt("RelativeTime");
                        durationLast = eventObj.getInt("Duration");
                    } else {
                        errMsg = "Event " + i + ": SignalName is invalid.";
                        Logger2.error(TAG, errMsg);
                        break;
                    }
                    timeout[i] = eventObj.getInt("Duration");
                    int strength = eventObj.getInt("Strength");
                    if (strength < 1 || strength > 100) {
                        errMsg = "Event " + i + ": strength must be between 1 and 100 inclusive " +
                                "(strength=" + strength + ")";
                        Logger2.error(TAG, errMsg);
                        // The name was already added, so removing it keeps the name and strength
                        // lists the same length when the strength is out of range.
                        tempEffectNameList.remove(tempEffectNameList.size() - 1);
                        break;
                    }
                    tempStrengthList.add(strength);
                } else if (TextUtils.equals("SINE", signalType)) { // 连续性
                    // SINE events add nothing to the side lists; type, wait and duration alone
                    // describe them.
                    type[i] = 0;
                    if (eventObj.getInt("RelativeTime") < startTimeLast + durationLast) {
                        errMsg = "Event " + i + ": the RelativeTime needs smaller than the sum of " +
                                "startTimeLast and durationLast";
                        Logger2.error(TAG, errMsg);
                        break;
                    }
                    waitTime[i] = eventObj.getInt("RelativeTime") - startTimeLast -
                            durationLast;
                    timeout[i] = eventObj.getInt("Duration");
                    startTimeLast = eventObj.getInt("RelativeTime");
                    durationLast = eventObj.getInt("Duration");
                } else if (TextUtils.equals("ENVELOPE", signalType)) { // 连续
                    type[i] = 2;
                    if (eventObj.getInt("RelativeTime") < startTimeLast + durationLast) {
                        errMsg = "Event " + i + ": the RelativeTime needs smaller than the sum of " +
                                "startTimeLast and durationLast";
                        Logger2.error(TAG, errMsg);
                        break;
                    }
                    // AlgoType is optional and defaults to 0; one entry is added per ENVELOPE
                    // event.
                    int algoType = eventObj.optInt("AlgoType", 0);
                    waitTime[i] = eventObj.getInt("RelativeTime") - startTimeLast -
                            durationLast;
                    timeout[i] = eventObj.getInt("Duration");
                    startTimeLast = eventObj.getInt("RelativeTime");
                    durationLast = eventObj.getInt("Duration");
                    tempAlogTypeList.add(algoType);
                    JSONArray ptArray = eventObj.getJSONArray("Points");
                    JSONArray tempJar;
                    // Exactly four points are read per envelope, three ints each, so each ENVELOPE
                    // event adds 12 entries to the point list; fewer than four points throws
                    // JSONException.
                    for (int j = 0; j < 4; j++) {
                        tempJar = ptArray.getJSONArray(j);
                        int relativeTime = tempJar.getInt(0);
                        // The point amplitude is a fraction turned into a percentage, truncated
                        // and capped at 100: 0.755 gives 75 and 1.3 gives 100.
                        int amp = Math.min((int) (tempJar.getDouble(1) * 100), 100);
                        int sharpness = tempJar.getInt(2);
                        tempArrayList.add(relativeTime);
                        tempArrayList.add(amp);
                        // A nonzero sharpness outside 50..500 is replaced by 0, e.g. 30 or 600
                        // become 0 while 120 is kept.
                        if (sharpness != 0) {// valid range is [50,500]
                            if (sharpness < 50 || sharpness > 500) {
                                sharpness = 0;
                            }
                        }
                        tempArrayList.add(sharpness);
                        // The fourth point must end exactly at the event's Duration; this break
                        // ends the point loop after the fourth point has been stored, and parsing
                        // moves on to the next event.
                        if (j == 3 && durationLast != relativeTime) {
                            errMsg = "Event " + i + ": the relative time of 4th point must be" +
                                    " equal to duration";
                            Logger2.error(TAG, errMsg);
                            break;
                        }
                    }
                } else {
                    // An unknown EventType stops parsing; events already accepted still play.
                    errMsg = "Event " + i + ": Signal type is invalid";
                    Logger2.error(TAG, errMsg);
                    break;
                }
            }
            // Total length is the end of the last accepted event, e.g. a last event at 900 lasting
            // 200 gives 1100 ms, which also becomes the loop delay. Above 30000 ms nothing plays
            // and the loop schedule is untouched.
            duration = startTimeLast + durationLast;
            if (duration > 30000) {
                errMsg = "Pattern's duration need less than 30000";
                Logger2.error(TAG, errMsg);
                return;
            }
            // The Vectors are copied into plain arrays because the reflective createPattern
            // signature takes int[] and String[].
            String[] tempName2 = new String[tempEffectNameList.size()];
            tempEffectNameList.copyInto(tempName2);
            int[] tempStr2 = new int[tempStrengthList.size()];
            for (int i = 0; i < tempStrengthList.size(); i++) {
                tempStr2[i] = tempStrengthList.get(i);
            }
            int[] tempArray2 = new int[tempArrayList.size()];
            for (int i = 0; i < tempArrayList.size(); i++) {
                tempArray2[i] = tempArrayList.get(i);
            }
            int[] tempAlog2 = new int[tempAlogTypeList.size()];
            for (int i = 0; i < tempAlogTypeList.size(); i++) {
                tempAlog2[i] = tempAlogTypeList.get(i);
            }
            // Queued loop rounds are cancelled only after parsing succeeded, so a pattern that
            // fails parsing or the length check leaves a running loop untouched.
            cancelLoop();
            if (Build.VERSION.SDK_INT >= VIBRATOR_WAVEFORM_VERSION) {
                try {
                    Class<?> caller = VibrationEffect.class;
                    // Argument order: types, waits, durations, effect names, strengths, envelope
                    // points, overall amplitude, algo types.
                    Method method = caller.getMethod("createPattern", int[].class,
                            int[].class, int[].class, String[].class, int[].class, int[].class,
                            int.class, int[].class);
                    VibrationEffect auEffect = (VibrationEffect) method.invoke(null, type,
                            waitTime, timeout, tempName2, tempStr2, tempArray2, amplitude,
                            tempAlog2);
                    this.vibrator.vibrate(auEffect);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    Logger2.warn(TAG, "The system doesn't integrate richtap software");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else {
                // Below the waveform SDK level the whole pattern collapses to one vibration
                // lasting its total length.
                this.vibrator.vibrate(duration);
            }
            setLoopDelay(duration);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback rendering of the pattern JSON as a standard waveform: each event fills two slots,
     * an off slot holding the gap before it and an on slot holding its duration and amplitude.
     * Example: events at 0 lasting 100 and at 150 lasting 50 give timings 0,100,50,50 and
     * amplitudes 0,a,0,b. An overlapping event is skipped with continue rather than ending the
     * parse.
     */
    private void playPatternFallback(String jsonStr, int amplitude) {
        Logger2.warn(TAG, "The system doesn't integrate richtap software");
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray patternArray = jsonObj.getJSONArray("Pattern");
            int size = Math.min(patternArray.length(), 16);
            int duration = 0;
            int startTimeLast = 0;
            int durationLast = 0;
            JSONObject eventObj;
            // Slots of skipped or unparsed events stay 0, so they add no time and no vibration to
            // the waveform.
            final long[] timings = new long[size * 2];
            final int[] amplis = new int[size * 2];
            for (int i = 0; i < size; i++) {
                final int offset = i * 2;//the offset between Rest and VibratorOn
                eventObj = patternArray.getJSONObject(i);
                eventObj = eventObj.getJSONObject("Event");
                String eventType = eventObj.getString("EventType");
                if (TextUtils.equals("PREBAKED", eventType)) {
                    if (eventObj.getInt("RelativeTime") < startTimeLast + durationLast) {
                        Logger2.error(TAG, "Event " + i + ": the RelativeTime needs smaller than the " +
                                "sum of startTimeLast and durationLast.");
                        continue;
                    }
                    // time to wait before this event
                    timings[offset] = eventObj.getInt("RelativeTime") - startTimeLast -
                            durationLast;
                    amplis[offset] = 0;
                    timings[offset + 1] = eventObj.getInt("Duration");
                    // Strength 1..100 maps onto 0..255, scaled by amplitude/255 and clamped to
                    // 1..255. Example: Strength 80 gives 204 at amplitude 255 and 102 at 128.
                    amplis[offset + 1] = Math.max(1,
                            Math.min((int) (1.0f * eventObj.getInt("Strength") * amplitude / 100), 255));
                    startTimeLast = eventObj.getInt("RelativeTime");
                    durationLast = eventObj.getInt("Duration");
                } else if (TextUtils.equals("SINE", eventType)) {
                    if (eventObj.getInt("RelativeTime") < startTimeLast + durationLast) {
                        Logger2.error(TAG, "Event " + i + ": the RelativeTime needs smaller than the " +
                                "sum of startTimeLast and durationLast.");
                        continue;
                    }
                    timings[offset] = eventObj.getInt("RelativeTime") - startTimeLast -
                            durationLast;
                    amplis[offset] = 0;
                    timings[offset + 1] = eventObj.getInt("Duration");
                    // SINE has no strength of its own; it vibrates at amplitude clamped to 1..255.
                    amplis[offset + 1] = Math.max(1, Math.min(amplitude, 255));
                    startTimeLast = eventObj.getInt("RelativeTime");
                    durationLast = eventObj.getInt("Duration");
                } else if (TextUtils.equals("ENVELOPE", eventType)) {
                    if (eventObj.getInt("RelativeTime") < startTimeLast + durationLast) {
                        Logger2.error(TAG, "Event " + i + ": the RelativeTime needs smaller than the sum" +
                                " of startTimeLast and durationLast.");
                        continue;
                    }
                    timings[offset] = eventObj.getInt("RelativeTime") - startTimeLast -
                            durationLast;
                    amplis[offset] = 0;
                    timings[offset + 1] = eventObj.getInt("Duration");
                    JSONArray ptArray = eventObj.getJSONArray("Points");
                    // Only the middle two envelope points are used: the larger of their
                    // amplitudes, scaled to 0..255, becomes a flat level. Example: 0.4 and 0.8
                    // give 102 and 204, so 204; at amplitude 128 that becomes 204*128/255 = 102.
                    JSONArray tempJar = ptArray.getJSONArray(1);
                    int amp1 = (int) (tempJar.getDouble(1) * 255);
                    tempJar = ptArray.getJSONArray(2);
                    int amp2 = (int) (tempJar.getDouble(1) * 255);
                    amp1 = Math.min(amp1, 255);
                    amp2 = Math.min(amp2, 255);
                    int amp = Math.max(amp1, amp2) * 1;
                    amplis[offset + 1] = Math.max(1, (int) (1.0f * amp * amplitude / 255));
                    startTimeLast = eventObj.getInt("RelativeTime");
                    durationLast = eventObj.getInt("Duration");
                    // Checked after the slots are filled and the end tracking moved, so a
                    // mismatching event still plays but parsing stops there.
                    if (ptArray.getJSONArray(3).getInt(0) != durationLast) {
                        Logger2.error(TAG, "Event " + i + ": the relative time of 4th point must be equal" +
                                " to duration");
                        break;
                    }
                } else {
                    Logger2.error(TAG, "Event " + i + ": signal type is invalid");
                    break;
                }
            }
            // As in playRichtapPattern, a total over 30000 ms plays nothing and leaves the loop
            // schedule unchanged.
            duration = startTimeLast + durationLast;
            if (duration > 30000) {
                Logger2.error(TAG, "Pattern's duration is less than 30000");
                return;
            }
            cancelLoop();
            if (Build.VERSION.SDK_INT >= VIBRATOR_WAVEFORM_VERSION) {
                // Repeat index -1 plays the waveform once; the 0 amplitudes in the off slots keep
                // those gaps silent.
                VibrationEffect vibrationEffect = VibrationEffect.createWaveform(timings,
                        amplis, -1);
                this.vibrator.vibrate(vibrationEffect);
            } else {
                // The older API takes only timings, alternating off and on durations starting with
                // off, which matches the slot layout; amplitudes are lost.
                this.vibrator.vibrate(timings, -1);
            }
            setLoopDelay(duration);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used to play a sequence
     *
     * @param jsonStr The sequence in the json format
     * @param count   count = 1 it means that playing this Pattern one time;
     *                count > 1 it means that repeat playing this Pattern,min value is 2
     */
    public void playLoopPattern(String jsonStr, int count, int amplitude) {
        // count 1 plays the pattern directly on the caller's thread; larger counts hand the JSON,
        // count and amplitude to the handler, which parses once and replays. Pending rounds of an
        // earlier loop are dropped by the handler when it takes WHAT_LOOP_PATTERN. A count below 1
        // is only logged.
        String errMsg;
        if (vibrator == null) {
            errMsg = "Please call the init method";
        } else if (count < 1) {
            errMsg = "The minimum count of loop pattern is 1";
        } else {
            if (count == 1) {
                playRichtapPattern(jsonStr, amplitude);
                return;
            }
            // These Bundle keys must match the ones read in handleMessage for WHAT_LOOP_PATTERN.
            Bundle bundle = new Bundle();
            bundle.putString("pattern", jsonStr);
            bundle.putInt("loopCount", count);
            bundle.putInt("amplitude", amplitude);
            Message msg = handler.obtainMessage(WHAT_LOOP_PATTERN);
            msg.setData(bundle);
            msg.sendToTarget();
            return;
        }
        Logger2.error(TAG, errMsg);
    }

    /**
     * Used to update the loop pattern params
     *
     * @param amplitude [0,255]
     * @param interval(ms)
     */
    public void updateLoopParams(int amplitude, int interval) {
        // Posted to the handler, which ignores it while a loop is paused behind a one-shot effect
        // and drops it when a loop delay arrives first. interval changes the gap added after each
        // round; amplitude scales the following rounds and, on the extended path, is also applied
        // at once through createLoopParameter.
        if (this.vibrator == null || this.handler == null) {
            Logger2.error(TAG, "Please call the init method");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("amplitude", amplitude);
        bundle.putInt("interval", interval);
        Message msg = handler.obtainMessage(WHAT_UPDATE_LOOP_PARAMS);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /** disable or enable the richtap software effect, false to enable richtap
     *  (default enable).However, Whether turn on the richtap still depends on
     *  whether the system integrates richtap software.
     */
    public void setRichtapDisabled(boolean disabled) {
        // Requires init. The flag can become true only when isRichtapSupported finds every
        // extended method; otherwise it is forced false whatever is asked. The result is mirrored
        // to the handler as WHAT_SWITCH_MODULE so loop parsing takes the same path; being a queued
        // message, it applies to loop patterns posted after it.
        if (vibrator == null || handler == null) {
            Logger2.error(TAG, "Please call the init interface");
            return;
        }
        if (isRichtapSupported()) {
            this.useRichtap = !disabled;
        } else {
            Logger2.warn(TAG, "the system doesn't integrate richtap software");
            this.useRichtap = false;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("non-richtap", !this.useRichtap);
        Message msg = handler.obtainMessage(WHAT_SWITCH_MODULE);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /** Stop vibrating and any looped pattern. */
    public void stop() {
        // Order matters: cancelLoop drops a queued round, then a delay of -1 makes the handler
        // send WHAT_STOP_LOOP and reset its loop state, then the current vibration is cancelled.
        if (vibrator == null) {
            Logger2.error(TAG, "Please call the init method");
            return;
        }
        cancelLoop();
        setLoopDelay(-1);
        vibrator.cancel();
    }

    /* Judge whether the system integrates richtap software */
    public boolean isRichtapSupported() {
        // Looks up each extended VibrationEffect factory by its exact parameter types; the first
        // missing one throws NoSuchMethodException and the result stays false. The createStream
        // form checked depends on the SDK level, matching the one playActFile calls. The
        // reflection runs again on every call, including each usesFallback.
        String motionMethod = "createOneShot";
        boolean richtapSupported = false;
        try {
            try {
                Class<?> clazz = Class.forName("android.os.VibrationEffect");
                clazz.getMethod(motionMethod, new Class[]{long.class,
                        int.class
                });
                clazz.getMethod("createWaveform", new Class[]{long[].class,
                        int.class});
                clazz.getMethod("createWaveform", new Class[]{long[].class,
                        int[].class, int.class});
                clazz.getMethod("createExtPrebaked", new Class[]{String.class,
                        int.class});
                clazz.getMethod("createEnvelope", new Class[]{int[].class, int[].class,
                        int[].class, boolean.class, int.class});
                if (Build.VERSION.SDK_INT >= VIBRATOR_STREAM_VERSION) {
                    clazz.getMethod("createStream", new Class[]{ParcelFileDescriptor.class,
                            String.class, int.class});
                } else {
                    clazz.getMethod("createStream", new Class[]{FileDescriptor.class,
                            String.class, int.class});
                }
                clazz.getMethod("createPattern", new Class[]{int[].class,
                        int[].class, int[].class, String[].class, int[].class, int[].class, int.class,
                        int[].class});
                clazz.getMethod("createLoopPattern", new Class[]{int[].class,
                        int[].class, int[].class, String[].class, int[].class, int[].class, int.class,
                        int[].class});
                clazz.getMethod("createLoopParameter", new Class[]{int.class});
                richtapSupported = true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            Logger2.error(TAG, "The system doesn't integrate richtap software");
        }
        return richtapSupported;
    }

    /**
     * Returns true if it uses fallback. That is, when vibrator device doesn't integrate richtap
     * software, or richtap is disabled.
     */
    public boolean usesFallback() {
        // True when the system lacks the extended methods or they were turned off; the system is
        // probed again on each call.
        return !this.isRichtapSupported() || !this.useRichtap;
    }

    /**
     * Tells the loop handler how long the current vibration lasts, in milliseconds;
     * -1 stops the loop
     */
    private void setLoopDelay(long delay) {
        // The handler treats any delay other than -1 as the time to wait before the next loop
        // round, but only while rounds remain; otherwise it stops and resets the loop. Example: a
        // 300 ms effect during a loop with one round left resumes that round 300 ms later.
        if (this.vibrator == null || handler == null) {
            Logger2.error(TAG, "Please call the init method");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("delay", delay);
        Message msg = handler.obtainMessage(WHAT_DELAY_LOOP_PARAMS);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /* =============================================================================== */
    /**
     * @return false if the path is empty, lacks the suffix or the file doesn't exist
     */
    private boolean isValidFile(String path, String suffix) {
        // The suffix test uses the trimmed, lower-cased path, so "A.ACT" passes, but the existence
        // check uses the path as given.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (TextUtils.isEmpty(path.trim())) {
            return false;
        }
        if (!path.trim().toLowerCase().endsWith(suffix)) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * Fallback for a single effect. amplitude is clamped to 1..255 because createOneShot rejects 0
     * and values above 255; below the waveform SDK level only the length is used.
     */
    private void vibrateOneShot(int delay,int amplitude) {
        Logger2.warn(TAG, "The system doesn't integrate richtap software");
        final int amp = Math.max(1, Math.min(amplitude,255));
        cancelLoop();
        if (Build.VERSION.SDK_INT >= VIBRATOR_WAVEFORM_VERSION) {
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(delay, amp);
            this.vibrator.vibrate(vibrationEffect);
        } else {
            this.vibrator.vibrate(delay);
        }
        setLoopDelay(delay);
    }

    /**
     * Fallback for .act files: reads the fixed header, skips the data block, checks a 4-byte
     * marker, then reads pairs of 2-byte little-endian timing and amplitude and plays them as a
     * waveform. The length reported to the loop comes from the data block size, not from the sum
     * of the timings.
     */
    private void playActFallback(String filePath,int amplitude) {
        Logger2.warn(TAG, "The system doesn't integrate richtap software");
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            // Header fields read in order: 5 bytes, a sample-rate byte, 2 bytes, a 4-byte data
            // length, a 4-byte pair count and 16 bytes; these offsets agree with parseRtpDuration,
            // which takes byte 5 and bytes 8 to 11.
            byte[] byArray = new byte[5];
            inputStream.read(byArray);// magic number
            int samplerate = inputStream.read();

            byte[] byArray2 = new byte[2];
            inputStream.read(byArray2);// version
            byArray2 = new byte[4];
            inputStream.read(byArray2);// RTP data length
            int dataLen = (int) bytesToLong(byArray2);
            byArray2 = new byte[4];
            inputStream.read(byArray2);// 实际用到的JSON_Length
            int jsonLen = (int) bytesToLong(byArray2);
            // A zero pair count leaves nothing to play, so the method returns before reading
            // further.
            if (jsonLen == 0) {
                return;
            }
            byArray = new byte[16];
            inputStream.read(byArray);// reserved数据,16个字节

            // One timing and one amplitude per pair, so both arrays are sized by the pair count.
            long[] timings = new long[jsonLen];
            int[] amplis = new int[jsonLen];
            // The data block is read into a buffer only to move past it; its contents are not used
            // here.
            byArray = new byte[dataLen];
            inputStream.read(byArray);// skipped
            byArray2 = new byte[4];
            inputStream.read(byArray2);
            int fileType = (int) bytesToLong(byArray2);
            // The 4 bytes after the data block, read little-endian, must equal this fixed value;
            // otherwise nothing plays.
            if ((long) fileType != 538968870) {
                return;
            }

            byArray2 = new byte[2];
            for (int i = 0; i < jsonLen; i++) {
                inputStream.read(byArray2);
                timings[i] = bytesToLong(byArray2);
                inputStream.read(byArray2);
                // Each stored amplitude is scaled by amplitude/255, e.g. 200 at amplitude 128
                // gives 200*128/255 = 100. bytesToLong returns a signed short for 2 bytes, so
                // stored values of 0x8000 and above come back negative.
                amplis[i] = (int) (bytesToLong(byArray2) * amplitude / 255);
            }
            int duration = 0;
            // Length in ms from the data length, rounded: 4800 bytes give 100 ms at the 8-bit rate
            // and 200 ms at the 16-bit rate. Any other rate code stops before playing.
            if (samplerate == RTP_SAMPLERATE_8BIT) {
                duration = (int) (dataLen * 1.0f / 48 + 0.5);
            } else if (samplerate == RTP_SAMPLERATE_16BIT) {
                duration = (int) (dataLen * 1.0f / 24 + 0.5);
            } else {
                Logger2.error(TAG, "rtp samplerate is invalid");
                return;
            }
            cancelLoop();
            if (Build.VERSION.SDK_INT >= VIBRATOR_WAVEFORM_VERSION) {
                VibrationEffect vibrationEffect = VibrationEffect.createWaveform(timings,
                        amplis, -1);
                this.vibrator.vibrate(vibrationEffect);
            } else {
                this.vibrator.vibrate(timings, -1);
            }
            // The header-derived length, not the sum of timings, is posted as the loop delay.
            setLoopDelay(duration);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including the early returns inside the try.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads a little-endian value of 1, 2, 4 or 8 bytes; other lengths give 0
     */
    private long bytesToLong(byte[] values) {
        // A single byte is returned sign-extended, e.g. 0xFF gives -1.
        if (values.length == 1) {
            int temp = (int) ((values[0] & 0xFF)) << 0;
            return (byte) temp;//byte
        } else if (values.length == 2) {
            // Two bytes, low byte first, cast to short: {0x34, 0x12} gives 4660 and {0xFF, 0xFF}
            // gives -1.
            int temp = (int) ((values[1] & 0xFF) << 8);
            int temp2 = (int) ((values[0] & 0xFF) << 0);
            return (short) (temp | temp2);//short
        } else if (values.length == 4) {
            // Four bytes form a signed int before widening to long, so {0xFF, 0xFF, 0xFF, 0xFF}
            // gives -1 rather than 4294967295.
            int temp1 = (int) ((values[3] & 0xFF) << 24);
            int temp2 = (int) ((values[2] & 0xFF) << 16);
            int temp3 = (int) ((values[1] & 0xFF) << 8);
            int temp4 = (int) ((values[0] & 0xFF) << 0);
            return temp1 | temp2 | temp3 | temp4;
        } else if (values.length == 8) {//long
            // Each byte is widened to long before shifting, so shifts of 32 and more keep their
            // bits.
            long temp1 = (long) ((values[7] & 0xFF)) << 56;
            long temp2 = (long) ((values[6] & 0xFF)) << 48;
            long temp3 = (long) ((values[5] & 0xFF)) << 40;
            long temp4 = (long) ((values[4] & 0xFF)) << 32;
            long temp5 = (long) ((values[3] & 0xFF)) << 24;
            long temp6 = (long) ((values[2] & 0xFF)) << 16;
            long temp7 = (long) ((values[1] & 0xFF)) << 8;
            long temp8 = (long) ((values[0] & 0xFF)) << 0;
            return temp1 | temp2 | temp3 | temp4 | temp5 | temp6 | temp7 | temp8;
        }
        return 0;
    }

    private void startHandlerThread() {
        // Loop delays run on this dedicated thread, so the caller is never blocked. A thread from
        // an earlier init is quit.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        handlerThread = new HandlerThread("tgpa_loop_pattern");
        handlerThread.start();
        // A new VibrationHandler is built, so loop state from an earlier thread does not carry
        // over.
        handler = new VibrationHandler(handlerThread.getLooper());
    }

    /**
     * Closes the previous .act buffer before a new one is made; does nothing when there is none.
     */
    private void freeSharedMemory() {
        if (sharedMemory != null) {
            Logger2.debug(TAG, "freeSharedMemory, length:" + sharedMemory.length());
            sharedMemory.close();
            sharedMemory = null;
        }
    }

    /**
     * Removes only queued WHAT_PLAY_LOOP rounds; the loop count and pattern stay, so a later loop
     * delay can resume the loop. Being a message, it takes effect after messages already queued.
     * Needs init, since handler is used without a null check.
     */
    private void cancelLoop() {
        handler.sendEmptyMessage(WHAT_CANCEL_LOOP);
    }

    /** Used to play an .act haptic file */
    public void playActFile(String filePath, int amplitude) {
        // Needs init and an existing path ending in .act; an invalid path returns without a log.
        // With the extended methods off the file is parsed locally by playActFallback; otherwise
        // the whole file is handed to createStream through a shared-memory descriptor.
        if (this.vibrator == null) {
            Logger2.error(TAG, "Please call the init method");
            return;
        }
        if (!isValidFile(filePath, ".act")) {
            return;
        }
        if (!this.useRichtap) {
            playActFallback(filePath,amplitude);
            return;
        }
        int duration = 0;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            // available() is taken as the file size, so the whole file is read in one call.
            byte[] byArray = new byte[inputStream.available()];
            inputStream.read(byArray);
            // A file shorter than the 12-byte head is not played.
            if (byArray.length < 12) {
                Logger2.error(TAG, "act file is too short");
                return;
            }
            // Length in ms from the header, used as the loop delay; an unknown rate code gives -1,
            // which setLoopDelay passes on and the handler treats as a stop.
            duration = parseRtpDuration(byArray);

            // The buffer stays in sharedMemory until the next call frees it, so its descriptor
            // stays open after this method returns.
            freeSharedMemory();
            sharedMemory = new MemoryFile("run-act", byArray.length);
            sharedMemory.writeBytes(byArray, 0, 0, byArray.length);
            Logger2.debug(TAG, "memory file buffer length:" + byArray.length);
            ParcelFileDescriptor fd = null;
            try {
                // MemoryFile.getFileDescriptor is hidden, so it is reached by reflection; dup
                // gives a ParcelFileDescriptor to pass to the effect. On failure fd stays null.
                Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
                FileDescriptor descriptor = (FileDescriptor) method.invoke(sharedMemory);
                fd = ParcelFileDescriptor.dup(descriptor);
            } catch (Exception exception) {
                Logger2.warn(TAG, "Failed to get file descriptor.");
                exception.printStackTrace();
            }

            cancelLoop();
            try {
                Class<?> cl = VibrationEffect.class;
                Method m = null;
                VibrationEffect effect = null;
                // Q and later take a ParcelFileDescriptor, earlier levels a raw FileDescriptor;
                // the file path and the amplitude are passed along with it.
                if (Build.VERSION.SDK_INT >= VIBRATOR_STREAM_VERSION) {
                    m = cl.getMethod("createStream", ParcelFileDescriptor.class, String.class,
                            int.class);
                    effect = (VibrationEffect) m.invoke(null, fd,
                            filePath, amplitude);
                    this.vibrator.vibrate(effect);
                } else {
                    m = cl.getMethod("createStream", FileDescriptor.class, String.class,
                            int.class);
                    effect = (VibrationEffect) m.invoke(null, fd.getFileDescriptor(),
                            filePath, amplitude);
                    this.vibrator.vibrate(effect);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Logger2.warn(TAG, "The system doesn't integrate richtap software");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            setLoopDelay(duration);
            // The effect holds its own copy of the descriptor, so this duplicate is closed.
            if (fd != null) {
                fd.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the sample-rate code at byte 5 and the 4-byte little-endian data length at bytes 8 to
     * 11, then converts to ms with rounding: 2400 bytes give 50 ms at the 8-bit rate and 100 ms at
     * the 16-bit rate; an unknown code gives -1. The caller must pass at least 12 bytes.
     */
    private int parseRtpDuration(byte[] rtp) {
        byte sampleRate = rtp[5];
        byte[] byArray2 = new byte[4];
        System.arraycopy(rtp, 0x8, byArray2, 0, 4);
        int dataLen = (int) bytesToLong(byArray2);
        int duration = 0;
        if (sampleRate == RTP_SAMPLERATE_8BIT) {
            duration = (int) (dataLen * 1.0f / 48 + 0.5);
        } else if (sampleRate == RTP_SAMPLERATE_16BIT) {
            duration = (int) (dataLen * 1.0f / 24 + 0.5);
        } else {
            Logger2.error(TAG, "RTP samplerate is invalid");
            return -1;
        }

        if (debugEnabled) {
            Logger2.debug(TAG, "from byte,RTP data duration(ms) = " + duration + ", sampleRate:" + sampleRate +
                ", dataLength:" + Arrays.toString(byArray2));
        }
        return duration;
    }

    /**
     * Gates the extra debug log in parseRtpDuration; the constructor sets it false.
     */
    private boolean debugEnabled;

    /**
     * Handle vibrate tasks asynchronously
     */
    private class VibrationHandler extends Handler {
        /**
         * Shadows the outer TAG, so messages logged inside the handler carry this tag.
         */
        private final String TAG = "VibrationHandler"; // log tag

        /**
         * Number of events the arrays were built for, capped at 16; cleared by resetState.
         */
        private int segmentCount;
        private int[] signalTypes; // Even list, stores signal type (0: continuous, flash) (1: transient)
        private int[] startDelays; // Even list, stores time to wait before play
        private int[] durations; // Even list, store the playback duration
        private String[] effectNames; // Even list, stores the name of the effect if the type is instantaneous
        private int[] strengths; // Even list, stores the intensity of the effect if the type is transient
        private int[] algoTypes; // Odd list, store the Algotype of the waveform when the type is continuous
        private int[] envelopePoints; // odd List, stores the elements of the array (holds 12 integers), the four points (each point holds 3 integers)
        private long[] waveformTimings; // odd List, stores the vibration duration (0, 20, 1000, 20, 500) when the vibrator does not support Richtap
        private int[] waveformAmplitudes; // odd List, stores the vibration strength (0,255,0) if the Richtap is not supported
        private int totalDuration; // total vibration duration

        /**
         * Loop inputs from the last WHAT_LOOP_PATTERN or WHAT_UPDATE_LOOP_PARAMS; loopAmplitude is
         * 0..255 and scales every later round.
         */
        private String patternJson;
        private int loopAmplitude;
        private int loopRemaining; // the total looped play count
        private int loopInterval = 50; // vibration interval: milliseconds
        /**
         * pausing is true between a one-shot effect's loop delay and the next round, and update
         * requests are ignored meanwhile. nonRichtap mirrors !useRichtap through
         * WHAT_SWITCH_MODULE.
         */
        private boolean pausing = false;
        private boolean nonRichtap = false;

        /**
         * Runs on the given Looper, so every field here is read and written only on that thread.
         */
        private VibrationHandler(Looper looper) {
            super(looper);
            loopAmplitude = 255;
            loopRemaining = 0;
        }

        /**
         * Clears the current loop but keeps nonRichtap and the parsed arrays, which the next parse
         * rebuilds. loopInterval goes back to 50 ms, so an interval set by updateLoopParams lasts
         * only for the loop it was given to.
         */
        private void resetState() {
            totalDuration = 0;
            pausing = false;
            loopInterval = 50;
            loopAmplitude = 255;
            loopRemaining = 0;
            patternJson = null;
            segmentCount = 0;
        }

        /**
         * Used to parse data after receiving playLoopPattern
         */
        private void parsePattern(String json) {
            // Fallback mode builds waveform arrays instead; the mode is the one set by the last
            // WHAT_SWITCH_MODULE handled before this message.
            if (nonRichtap) {
                parseWaveformPattern(json);
                return;
            }
            String errMsg;
            try {
                // Same event rules as playRichtapPattern, except that a fourth-point mismatch, an
                // unknown event type or a total over 30000 ms is only logged; parsing goes on and
                // the arrays are still stored for the loop.
                JSONObject jsonObj = new JSONObject(json);
                JSONArray patternArray = jsonObj.getJSONArray("Pattern");
                int size = Math.min(patternArray.length(), 16);
                int startTimeLast = 0;
                int durationLast = 0;
                JSONObject eventObj;
                int[] type = new int[size];//Even list,arrayMap : signal type(0：continuous，1: transient)
                int[] waitTime = new int[size];//Even list,arrayMap : time to wait before play
                int[] timeout = new int[size];//Even list,arrayMap：the playback duration
                Vector<String> tempEffectNameList = new Vector<>();//Even list,the effect name when the type is transient
                Vector<Integer> tempStrengthList = new Vector<>();//Even list,the Intensity of the effect when the type is transient
                Vector<Integer> tempAlogTypeList = new Vector<>();//Odd list,arrayMap:AlgoType of the waveform when the type is  continuous
                Vector<Integer> tempArrayList = new Vector<>(3 * 4); //Odd list,arrayMap：Elements of array（contains 12 integers）,Four points(every point contains 3 integers)
                for (int i = 0; i < size; i++) {
                    eventObj = patternArray.getJSONObject(i);
                    eventObj = eventObj.getJSONObject("Event");
                    String signalType = eventObj.getString("EventType");
                    if (TextUtils.equals("PREBAKED", signalType)) { // Signal type for instantaneous
                        type[i] = 1;
                        if (eventObj.getInt("RelativeTime") < startTimeLast + durationLast) {
                            errMsg = "Event " + i + ": The RelativeTime needs smaller than the sum of " +
                                "startTimeLast and durationLast";
                            Logger2.error(TAG, errMsg);
                            break;
                        }
                        waitTime[i] = eventObj.getInt("RelativeTime") - startTimeLast - durationLast;
                        String tempSignalName = eventObj.getString("SignalName");
                        // Accepts EFFECT1 to EFFECT18, the same set as in playRichtapPattern.
                        if (!TextUtils.isEmpty(tempSignalName) && tempSignalName.matches(
                                "^EFFECT(([1-9])|(1[0-8]?))$")) {
                            tempEffectNameList.add(tempSignalName);
                            timeout[i] = eventObj.getInt("Duration");
                            startTimeLast = eventObj.getInt("RelativeTime");
                            durationLast = eventObj.getInt("Duration");
                        } else {
                            errMsg = "Event " + i + ": SignalName is invalid.";
                            Logger2.error(TAG, errMsg);
                            break;
                        }
                        int strength = eventObj.getInt("Strength");
                        if (strength < 1 || strength > 100) {
                            errMsg = "Event " + i + "amplitude must be between 1 and 100 inclusive (amplitude=" + strength + ")";
                            Logger2.error(TAG, errMsg);
                            tempEffectNameList.remove(tempEffectNameList.size() - 1);
                            break;
                        }
                        tempStrengthList.add(strength);
                    } else if (TextUtils.equals("SINE", signalType)) { // Continuous
                        type[i] = 0;
                        if (eventObj.getInt("RelativeTime") < startTimeLast + durationLast) {
                            errMsg = "Event " + i + ": The RelativeTime of needs smaller than the sum of " +
                                "startTimeLast and durationLast";
                            Logger2.error(TAG, errMsg);
                            break;
                        }
                        waitTime[i] = eventObj.getInt("RelativeTime") - startTimeLast -
                            durationLast;
                        timeout[i] = eventObj.getInt("Duration");
                        startTimeLast = eventObj.getInt("RelativeTime");
                        durationLast = eventObj.getInt("Duration");
                    } else if (TextUtils.equals("ENVELOPE", signalType)) {
                        type[i] = 2;
                        if (eventObj.getInt("RelativeTime") < startTimeLast + durationLast) {
                            errMsg = "Event " + i + ": The RelativeTime of needs smaller than the sum of " +
                                "startTimeLast and durationLast";
                            Logger2.error(TAG, errMsg);
                            break;
                        }
                        int algoType = eventObj.optInt("AlgoType", 0);
                        waitTime[i] = eventObj.getInt("RelativeTime") - startTimeLast -
                            durationLast;
                        timeout[i] = eventObj.getInt("Duration");
                        startTimeLast = eventObj.getInt("RelativeTime");
                        durationLast = eventObj.getInt("Duration");

                        tempAlogTypeList.add(algoType);
                        JSONArray ptArray = eventObj.getJSONArray("Points");
                        JSONArray perPoint;
                        for (int j = 0; j < 4; j++) {
                            perPoint = ptArray.getJSONArray(j);
                            int relativeTime = perPoint.getInt(0);
                            int amp = Math.min((int) (perPoint.getDouble(1) * 100), 100);
                            int sharpness = perPoint.getInt(2);
                            tempArrayList.add(relativeTime);
                            tempArrayList.add(amp);
                            if (sharpness != 0) {
                                if (sharpness < 50 || sharpness > 500) {
                                    sharpness = 0;
                                }
                            }
                            tempArrayList.add(sharpness);
                            if (j == 3 && durationLast != relativeTime) {
                                errMsg = "Event " + i + ": the relative time of 4th point must be equal to duration";
                                Logger2.error(TAG, errMsg);
                            }
                        }
                    } else {
                        errMsg = "Event " + i + ": Signal type is invalid";
                        Logger2.error(TAG, errMsg);
                    }
                }
                // The round length used for scheduling: e.g. a last event at 400 lasting 100 gives
                // 500 ms, so rounds start 550 ms apart with the default interval.
                totalDuration = startTimeLast + durationLast;
                if (totalDuration > 30000) {
                    errMsg = ": Pattern's duration needs less than 30000";
                    Logger2.error(TAG, errMsg);
                }
                // Copies are sized by the capped event count, so slots after a break stay 0.
                segmentCount = size;
                signalTypes = Arrays.copyOf(type, segmentCount);
                startDelays = Arrays.copyOf(waitTime, segmentCount);
                durations = Arrays.copyOf(timeout, segmentCount);
                effectNames = new String[tempEffectNameList.size()];
                tempEffectNameList.copyInto(effectNames);
                strengths = new int[tempStrengthList.size()];
                for (int i = 0; i < tempStrengthList.size(); i++) {
                    strengths[i] = tempStrengthList.get(i);
                }
                envelopePoints = new int[tempArrayList.size()];
                for (int i = 0; i < tempArrayList.size(); i++) {
                    envelopePoints[i] = tempArrayList.get(i);
                }
                algoTypes = new int[tempAlogTypeList.size()];
                for (int i = 0; i < tempAlogTypeList.size(); i++) {
                    algoTypes[i] = tempAlogTypeList.get(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        /**
         * Fallback parse for loops: fills off/on slot pairs like playPatternFallback, but stores
         * base amplitudes at full scale and leaves the scaling by loopAmplitude to WHAT_PLAY_LOOP.
         * Example: Strength 80 stores 204 and a SINE event stores 255.
         */
        private void parseWaveformPattern(String json) {
            String errMsg;
            try {
                JSONObject jsonObj = new JSONObject(json);
                JSONArray patternArray = jsonObj.getJSONArray("Pattern");
                int size = Math.min(patternArray.length(), 16);
                waveformTimings = new long[size * 2];
                waveformAmplitudes = new int[size * 2];
                int startTimeLast = 0;
                int durationLast = 0;
                JSONObject eventObj;
                for (int i = 0; i < size; i++) {
                    final int offset = i * 2;
                    eventObj = patternArray.getJSONObject(i);
                    eventObj = eventObj.getJSONObject("Event");
                    String eventType = eventObj.getString("EventType");
                    if (TextUtils.equals("PREBAKED", eventType)) {
                        if (eventObj.getInt("RelativeTime") < startTimeLast + durationLast) {
                            errMsg = "Event " + i + ": The RelativeTime needs smaller than the sum of " +
                                "startTimeLast and durationLast";
                            Logger2.error(TAG, errMsg);
                            break;
                        }
                        waveformTimings[offset] = eventObj.getInt("RelativeTime") - startTimeLast -
                            durationLast;
                        waveformAmplitudes[offset] = 0;
                        waveformTimings[offset + 1] = eventObj.getInt("Duration");
                        int strength = eventObj.getInt("Strength");
                        // Strength 1..100 maps to 0..255 with integer math, e.g. 80 gives 204;
                        // strength is not range-checked here.
                        waveformAmplitudes[offset + 1] = strength * 255 / 100;
                        startTimeLast = eventObj.getInt("RelativeTime");
                        durationLast = eventObj.getInt("Duration");
                    } else if (TextUtils.equals("SINE", eventType)) {
                        if (eventObj.getInt("RelativeTime") < startTimeLast + durationLast) {
                            errMsg = "Event " + i + ": The RelativeTime needs smaller than the sum of " +
                                "startTimeLast and durationLast";
                            Logger2.error(TAG, errMsg);
                            break;
                        }
                        waveformTimings[offset] = eventObj.getInt("RelativeTime") - startTimeLast -
                            durationLast;
                        waveformAmplitudes[offset] = 0;
                        waveformTimings[offset + 1] = eventObj.getInt("Duration");
                        waveformAmplitudes[offset + 1] = 255;

                        startTimeLast = eventObj.getInt("RelativeTime");
                        durationLast = eventObj.getInt("Duration");
                    } else if (TextUtils.equals("ENVELOPE", eventType)) {
                        if (eventObj.getInt("RelativeTime") < startTimeLast + durationLast) {
                            errMsg = "Event " + i + ": The RelativeTime needs smaller than the sum " +
                                "of startTimeLast and durationLast";
                            Logger2.error(TAG, errMsg);
                            break;
                        }
                        waveformTimings[offset] = eventObj.getInt("RelativeTime") - startTimeLast -
                            durationLast;
                        waveformAmplitudes[offset] = 0;
                        waveformTimings[offset + 1] = eventObj.getInt("Duration");
                        JSONArray ptArray = eventObj.getJSONArray("Points");
                        // As in playPatternFallback, the larger of the middle two point amplitudes
                        // becomes the flat level, here unscaled: 0.4 and 0.8 give 204.
                        JSONArray point = ptArray.getJSONArray(1);
                        int amp1 = (int) (point.getDouble(1) * 255);
                        point = ptArray.getJSONArray(2);
                        int amp2 = (int) (point.getDouble(1) * 255);
                        amp1 = Math.min(amp1, 255);
                        amp2 = Math.min(amp2, 255);
                        int amp = Math.max(amp1, amp2);
                        waveformAmplitudes[offset + 1] = amp;
                        startTimeLast = eventObj.getInt("RelativeTime");
                        durationLast = eventObj.getInt("Duration");
                        if (ptArray.getJSONArray(3).getInt(0) != durationLast) {
                            errMsg = "Event " + i + ": the relative time of 4th point must be equal " +
                                "to duration";
                            Logger2.error(TAG, errMsg);
                        }
                    } else {
                        errMsg = "Event " + i + ": Signal type is invalid";
                        Logger2.error(TAG, errMsg);
                        break;
                    }
                }
                totalDuration = startTimeLast + durationLast;
                if (totalDuration > 30000) {
                    errMsg = "Pattern's duration needs less than 30000";
                    Logger2.error(TAG, errMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A null amplitude array marks a failed parse; WHAT_PLAY_LOOP then resets instead
                // of playing.
                waveformAmplitudes = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                waveformAmplitudes = null;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // All loop control passes through here on the handler thread. Cases that return end
            // the message; cases that break fall to the last line, which schedules the next round
            // after delay.
            Bundle data = msg.getData();
            long delay = 0;
            switch (msg.what) {
                case WHAT_LOOP_PATTERN:
                    // A new loop drops pending rounds and a pending finish so an earlier loop
                    // cannot fire into or reset the new one.
                    removeMessages(WHAT_PLAY_LOOP);
                    removeMessages(WHAT_LOOP_FINISHED);
                    resetState();
                    patternJson = data.getString("pattern");
                    loopAmplitude = data.getInt("amplitude");
                    loopRemaining = data.getInt("loopCount");
                    parsePattern(patternJson);
                    // The first round starts at once; later rounds are chained from
                    // WHAT_PLAY_LOOP.
                    sendEmptyMessage(WHAT_PLAY_LOOP);
                    return;
                case WHAT_DELAY_LOOP_PARAMS:
                    // Pending parameter updates are dropped, and so is a pending finish, since a
                    // one-shot effect is taking over.
                    removeMessages(WHAT_UPDATE_LOOP_PARAMS);
                    removeMessages(WHAT_LOOP_FINISHED);
                    delay = data.getLong("delay");
                    // With rounds left the loop pauses and resumes after delay through the break;
                    // a stop request of -1, or no rounds left, resets the loop. Example: a 200 ms
                    // effect with 2 rounds left reschedules the next round 200 ms later.
                    if (delay != -1 && loopRemaining > 0) {
                        pausing = true;
                    } else {
                        sendEmptyMessage(WHAT_STOP_LOOP);
                        return;
                    }
                    break;
                case WHAT_UPDATE_LOOP_PARAMS:
                    // Ignored while paused behind a one-shot effect. In fallback mode the new
                    // values take effect only on the next round.
                    if (!this.pausing) {
                        this.loopAmplitude = data.getInt("amplitude");
                        this.loopInterval = data.getInt("interval");
                        if (nonRichtap) {
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= VIBRATOR_WAVEFORM_VERSION) {
                            try {
                                Class<?> cl = VibrationEffect.class;
                                // Vibrates an effect built by createLoopParameter from the new
                                // amplitude; the interval is used only for scheduling.
                                Method m = cl.getMethod("createLoopParameter",
                                        new Class[]{int.class});
                                VibrationEffect effect = (VibrationEffect) m.invoke(null,
                                        loopAmplitude);
                                vibrator.vibrate(effect);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                                Logger2.warn(TAG, "The system doesn't integrate richtap software");
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return;
                case WHAT_PLAY_LOOP:
                    // A pattern that failed to parse is not played.
                    if (nonRichtap && waveformAmplitudes == null) {
                        resetState();
                        return;
                    }
                    if (nonRichtap) {
                        // Amplitudes are copied so each round scales the stored base values
                        // afresh: off slots forced to 0, on slots scaled by loopAmplitude/255 and
                        // kept at least 1. Example: 204 at loopAmplitude 128 gives 102.
                        int[] playbackAmplitudes = Arrays.copyOf(
                                waveformAmplitudes, waveformAmplitudes.length);
                        for (int i = 0; i < playbackAmplitudes.length; i++) {
                            if (i % 2 == 0) {
                                playbackAmplitudes[i] = 0;
                            } else {
                                playbackAmplitudes[i] = Math.max(1, (int) (playbackAmplitudes[i] * 1.0 * loopAmplitude / 255.0));
                            }
                        }
                        if (Build.VERSION.SDK_INT >= VIBRATOR_WAVEFORM_VERSION) {
                            // A pattern without length, e.g. with no events, is rejected here.
                            try {
                                final VibrationEffect effect = VibrationEffect.createWaveform(
                                        waveformTimings, playbackAmplitudes, -1);
                                vibrator.vibrate(effect);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Below the waveform SDK level only timings are used, so loopAmplitude
                            // has no effect.
                            vibrator.vibrate(waveformTimings, -1);
                        }
                    } else if (Build.VERSION.SDK_INT >= VIBRATOR_WAVEFORM_VERSION) {
                        try {
                            Class<?> cl = VibrationEffect.class;
                            // Passes the arrays built by parsePattern with the current
                            // loopAmplitude, in the same argument order as createPattern.
                            Method m = cl.getMethod("createLoopPattern", int[].class,
                                    int[].class, int[].class, String[].class, int[].class, int[].class,
                                    int.class, int[].class);
                            VibrationEffect auEffect = (VibrationEffect) m.invoke(null,
                                    signalTypes, startDelays, durations, effectNames, strengths, envelopePoints,
                                    loopAmplitude, algoTypes);
                            vibrator.vibrate(auEffect);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            Logger2.warn(TAG, "The system doesn't integrate richtap software");
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                    // Each round counts down; with rounds left the next is scheduled after the
                    // round length plus the interval. Example: count 3, 500 ms rounds, interval
                    // 50: rounds start at 0, 550 and 1100 ms, and the state resets at 1600 ms.
                    pausing = false;
                    loopRemaining--;
                    if (loopRemaining > 0) {
                        delay = totalDuration + loopInterval;
                    } else {
                        // reset once the last round has finished
                        sendEmptyMessageDelayed(WHAT_LOOP_FINISHED, totalDuration);
                        return;
                    }
                    break;
                // A finished or stopped loop clears its state; a delayed WHAT_LOOP_FINISHED is
                // dropped when a new loop or a loop delay arrives first.
                case WHAT_LOOP_FINISHED:
                case WHAT_STOP_LOOP:
                    resetState();
                    return;
                case WHAT_SWITCH_MODULE:
                    // Only the flag changes; the arrays are rebuilt for the new mode on the next
                    // WHAT_LOOP_PATTERN.
                    this.nonRichtap = msg.getData().getBoolean("non-richtap");
                    return;
                case WHAT_CANCEL_LOOP:
                    // Drops queued rounds but keeps the count, pattern and any pending finish, so
                    // a later loop delay can resume the loop.
                    removeMessages(WHAT_PLAY_LOOP);
                    return;
                default:
                    return;
            }
            // Reached from WHAT_DELAY_LOOP_PARAMS with the effect's length, and from
            // WHAT_PLAY_LOOP with the round length plus the interval.
            sendEmptyMessageDelayed(WHAT_PLAY_LOOP, delay);
        }
    }
}
