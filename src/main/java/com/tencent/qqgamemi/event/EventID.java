/*
 * Names the recorder SDK events that the router can deliver to a registered handler.
 */
package com.tencent.qqgamemi.event;

/**
 * Events of the recorder SDK. Feature check: params[0] Integer feature mask; permission check:
 * params[0] Boolean.
 */
public enum EventID {
    GAMEJOY_SDK_FEATURE_CHECK_RESULT,
    GAMEJOY_SDK_PERMISSION_CHECK_RESULT
}
