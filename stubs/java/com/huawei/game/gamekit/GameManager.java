/*
 * Stand-in for the ROM's game service (Huawei GameKit): registerGame keeps the game's callback and
 * answers available (false when present=false), updateGameAppInfo keeps each message (sent);
 * phoneInfoUpdated(json) plays the service calling the game back.
 */
package com.huawei.game.gamekit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GameManager {
    public interface GameCallBack {
        void onPhoneInfoUpdated(String msg);
    }

    public static volatile boolean present = true;
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    private static final GameManager INSTANCE = new GameManager();
    private volatile GameCallBack callBack;

    private GameManager() {
    }

    public static GameManager getGameManager() {
        return INSTANCE;
    }

    public boolean registerGame(Object game, GameCallBack callBack) {
        if (!present || callBack == null) {
            return false;
        }
        this.callBack = callBack;
        return true;
    }

    public void updateGameAppInfo(String message) {
        if (present) {
            sent.add(message);
        }
    }

    /** The service's callback to the registered game. */
    public void phoneInfoUpdated(String json) {
        GameCallBack cb = callBack;
        if (cb != null) {
            cb.onPhoneInfoUpdated(json);
        }
    }
}
