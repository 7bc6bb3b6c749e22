/*
 * The check runs on its own thread. authenticate resets the result to NOT_CHECKED, posts appKey,
 * gameId and the app's package name as JSON to AuthSettings.authUrl, and stores the reply through
 * answer. result and message are volatile statics read by the getters, so callers poll
 * isAuthorized or getResult until the value leaves NOT_CHECKED. Every path writes message before
 * answer writes result, so a reader that sees the new result also sees its message.
 */
package com.tencent.ytcommon.auth;

import android.content.Context;

import org.json.JSONObject;

/**
 * Licence check: asks the licence server whether appKey may run this package and keeps the
 * answer. Until the server grants it, the check is not passed.
 */
public class Auth {
    public static final int NOT_CHECKED = -1;
    public static final int OK = 0;
    private static final String TAG = "YTAuth";

    /** OK when granted, the server's refusal (HTTP status or its error code) otherwise. */
    private static volatile int result = NOT_CHECKED;
    private static volatile String message = "";

    public static boolean isAuthorized() {
        return result == OK;
    }

    public static int getResult() {
        return result;
    }

    public static String getMessage() {
        return message;
    }

    /** Logs the answer, then keeps it: result is set last. */
    private static void answer(int code, String log) {
        DebugLog.d(TAG, log);
        result = code;
    }

    public static void authenticate(final Context ctx, final String appKey, final int gameId, boolean debugable) {
        AuthSettings.debug = debugable;
        // Reset before the thread starts, so a caller that polls right afterwards sees NOT_CHECKED
        // rather than an earlier answer.
        result = NOT_CHECKED;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject req = new JSONObject();
                    req.put("appKey", appKey);
                    req.put("gameId", gameId);
                    req.put("packageName", ctx.getPackageName());
                    JsonPostClient.postJson(AuthSettings.authUrl, req.toString(), new JsonPostClient.ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject res = new JSONObject(response);
                                message = res.optString("msg");
                                // The server's code becomes the result unchanged, and only 0
                                // passes; a reply that is not JSON or lacks an integer code gives
                                // -2.
                                answer(res.getInt("code"), "licence answer " + res.getInt("code") + " " + message);
                            } catch (Exception e) {
                                message = "bad answer: " + response;
                                answer(-2, message);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode) {
                            message = "HTTP " + statusCode;
                            // The HTTP status itself becomes the result, for example 500.
                            answer(statusCode, "licence refused: " + message);
                        }
                    });
                } catch (Exception e) {
                    message = String.valueOf(e);
                    // A failure while building or sending the request gives -3, with the exception
                    // text as the message.
                    answer(-3, "licence check failed: " + e);
                }
            }
        }, "YTAuth").start();
    }
}
