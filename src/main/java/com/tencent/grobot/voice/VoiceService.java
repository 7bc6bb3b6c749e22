/*
 * Wraps one engine context and turns each result into a page event whose map holds the numeric
 * code and the text, so the page's listener must use the keys "code" and "result".
 */
package com.tencent.grobot.voice;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.common.HippyMap;

/**
 * Hands the game's speech-to-text results to the panel page as the event "onSpeechToText".
 */
public class VoiceService {
    private final HippyEngineContext mContext;

    public VoiceService(HippyEngineContext context) {
        mContext = context;
    }

    public void onSpeechToText(int code, String result) {
        HippyMap params = new HippyMap();
        params.put("code", code);
        params.put("result", result);
        mContext.sendEvent("onSpeechToText", params);
    }
}
