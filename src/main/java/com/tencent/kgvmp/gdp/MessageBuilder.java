/*
 * Turns scene updates and key-value maps into vendor JSON, filtered by a set of supported ids that
 * checkStrategy installs from the vendor's reply. Before any reply the filter is open and every
 * valid entry passes; after it, keys outside the set are dropped without notice, so callers may
 * receive "{}" with nothing to send.
 */
package com.tencent.kgvmp.gdp;

import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.util.Logger2;
import com.tencent.kgvmp.vendor.VendorType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON sent to vendor services: scene ids (decimal) with their values, plus the message
 * type for Huawei's kits. Once a vendor answered which scene ids it supports (checkStrategy), only
 * those are sent.
 */
public final class MessageBuilder {
    /** The message type of scene data for Huawei's kits. */
    public static final int SCENE_MESSAGE_TYPE = 1;

    /**
     * Replaced whole and volatile, so builders on other threads see the old set or the new one,
     * never a half-built one; null means no reply yet.
     */
    private static volatile Set<String> supported = null;

    private MessageBuilder() {
    }

    /**
     * Null for an unknown scene, "{}" for one the vendor does not support.
     */
    public static String buildSceneMessage(int scene, String status, VendorType vendor) {
        // E.g. scene 1 with "3" gives {"1":"3"}, plus "MessageType":1 for HUAWEI or KOGHUAWEI;
        // scene 42, or -1, gives null.
        if (MessageScene.fromValue(scene) == MessageScene.NONE || status == null) {
            Logger2.log("TGPA", "unknown scene: " + scene);
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            if (isSupported(String.valueOf(scene))) {
                json.put(String.valueOf(scene), status);
                addMessageType(json, vendor);
            }
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    /**
     * The supported entries of the map; "{}" when none is.
     */
    public static String buildMapMessage(Map<String, String> message, VendorType vendor) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : message.entrySet()) {
                // Keys are matched as they stand against the scene ids, so only decimal ids can
                // pass; null values are skipped.
                if (entry.getValue() != null && isSupported(entry.getKey())) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            // MessageType is added only when some entry survived, so a fully filtered map still
            // yields "{}".
            if (json.length() > 0) {
                addMessageType(json, vendor);
            }
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    /**
     * The vendor's answer {"IsSupport":[scene ids]}; anything else throws.
     */
    public static void checkStrategy(JSONObject reply) throws JSONException {
        JSONArray ids = reply.getJSONArray("IsSupport");
        Set<String> keys = new HashSet<>();
        for (int i = 0; i < ids.length(); i++) {
            keys.add(ids.getString(i));
        }
        // Assigned only after the whole array was read, so a reply that throws leaves the earlier
        // set in force; an empty array makes every later message "{}".
        supported = keys;
        Logger2.log("TGPA", "vendor supports scenes " + keys);
    }

    private static boolean isSupported(String key) {
        return supported == null || supported.contains(key);
    }

    private static void addMessageType(JSONObject json, VendorType vendor) throws JSONException {
        if (vendor == VendorType.HUAWEI || vendor == VendorType.KOGHUAWEI) {
            json.put("MessageType", SCENE_MESSAGE_TYPE);
        }
    }
}
