/* Stand-in for the Unity engine's player (outside code, DESIGN.md): the host here is Cocos2d-x, so no Unity activity is current. */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
