/*
 * Singleton that, in delegate mode, stores the open id of any message carrying one in
 * FeatureFlags, then forwards the message unchanged to whichever vendor bridge VendorRegistry
 * holds at that moment.
 */
package com.tencent.kgvmp.core;

import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.report.FeatureFlags;
import com.tencent.kgvmp.vendor.VendorRegistry;
import com.tencent.kgvmp.vendor.VendorSdkBase;

import java.util.HashMap;

/**
 * Delegate mode: the game's scenes and maps go to the vendor bridge that registered.
 */
public final class DelegateController {
    private static final DelegateController INSTANCE = new DelegateController();

    private DelegateController() {
    }

    public static DelegateController getInstance() {
        return INSTANCE;
    }

    public void onScene(int key, String value) {
        if (key == MessageScene.OPEN_ID.getValue()) {
            FeatureFlags.openId = value;
        }
        // Looked up on every call, not cached; with no registered bridge only the open id is kept.
        VendorSdkBase sdk = VendorRegistry.getVendorSdk();
        if (sdk != null) {
            sdk.forwardScene(key, value);
        }
    }

    public void onDataMap(HashMap<String, String> valueMap) {
        // Maps carry the open id under the key "10"; other entries are not inspected here.
        String openId = valueMap.get(String.valueOf(MessageScene.OPEN_ID.getValue()));
        if (openId != null) {
            FeatureFlags.openId = openId;
        }
        VendorSdkBase sdk = VendorRegistry.getVendorSdk();
        if (sdk != null) {
            sdk.forwardMap(valueMap);
        }
    }
}
