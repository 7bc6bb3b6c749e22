/*
 * Stand-in for libgame, the native game: the Java-to-native calls of
 * org.cocos2dx.ext.Native and Jni, ScreenRecorderUtils' callbacks and WeCGame.nativeGameStart.
 * Each call is logged through android.util.Log (tag "libgame") and returns a neutral value.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, const char *a, double x, double y) {
    char msg[512];
    snprintf(msg, sizeof msg, fmt, a ? a : "null", x, y);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (!log) { (*env)->ExceptionClear(env); fprintf(stderr, "libgame: %s\n", msg); return; }
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "libgame"), (*env)->NewStringUTF(env, msg));
}

static void sayStr(JNIEnv *env, const char *fmt, jstring s) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    say(env, fmt, c, 0, 0);
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

#define N(name) Java_org_cocos2dx_ext_Native_##name
JNIEXPORT void JNICALL N(jumpWeiSheQu)(JNIEnv *e, jclass c, jstring s) { sayStr(e, "Native.jumpWeiSheQu(%s)", s); }
JNIEXPORT void JNICALL N(nativeInitApollo)(JNIEnv *e, jclass c) { say(e, "Native.nativeInitApollo()%s", "", 0, 0); }
JNIEXPORT void JNICALL N(nativeOnSoftKeyboardOpened)(JNIEnv *e, jclass c, jfloat r) { say(e, "Native.nativeOnSoftKeyboardOpened(%s%.3f)", "", r, 0); }
JNIEXPORT void JNICALL N(nativeOnSoftKeyboardClosed)(JNIEnv *e, jclass c) { say(e, "Native.nativeOnSoftKeyboardClosed()%s", "", 0, 0); }
JNIEXPORT void JNICALL N(informYYBDownloadProgress)(JNIEnv *e, jclass c, jlong a, jlong b) { say(e, "Native.informYYBDownloadProgress(%s%.0f, %.0f)", "", (double) a, (double) b); }
JNIEXPORT void JNICALL N(informYYBDownloadOK)(JNIEnv *e, jclass c) { say(e, "Native.informYYBDownloadOK()%s", "", 0, 0); }
JNIEXPORT void JNICALL N(informYYBInstalled)(JNIEnv *e, jclass c) { say(e, "Native.informYYBInstalled()%s", "", 0, 0); }
JNIEXPORT jstring JNICALL N(nativeGetResourceDir)(JNIEnv *e, jclass c) { say(e, "Native.nativeGetResourceDir()%s", "", 0, 0); return (*e)->NewStringUTF(e, ""); }
JNIEXPORT void JNICALL N(WeiSheQuEvent)(JNIEnv *e, jclass c, jstring s) { sayStr(e, "Native.WeiSheQuEvent(%s)", s); }

JNIEXPORT void JNICALL Java_org_cocos2dx_ext_Jni_cancelAll(JNIEnv *e, jclass c) { say(e, "Jni.cancelAll()%s", "", 0, 0); }

JNIEXPORT void JNICALL Java_com_tencent_tmgp_wec_util_ScreenRecorderUtils_onSDKFeatureChecked(JNIEnv *e, jclass c, jboolean b) {
    say(e, "ScreenRecorderUtils.onSDKFeatureChecked(%s)", b ? "true" : "false", 0, 0);
}
JNIEXPORT void JNICALL Java_com_tencent_tmgp_wec_util_ScreenRecorderUtils_onSDKPermissionChecked(JNIEnv *e, jclass c, jboolean b) {
    say(e, "ScreenRecorderUtils.onSDKPermissionChecked(%s)", b ? "true" : "false", 0, 0);
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_wec_WeCGame_nativeGameStart(JNIEnv *e, jobject o) { say(e, "WeCGame.nativeGameStart()%s", "", 0, 0); }
