/* Stand-in for the Unity engine's player (outside code): the host here is Cocos2d-x, so no Unity activity is current; messages sent to Unity's objects are kept in sentMessages. */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[] {gameObject, method, message});
    }
}
