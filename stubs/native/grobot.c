/*
 * Stand-in for libgrobot, the game's native side of the assistant panel: the natives
 * of com.tencent.grobot.jni.JNIManager and com.tencent.up.nbsdk.jni.JNIManager. Each call is
 * logged through android.util.Log (tag "grobot-native") as "name(args)" and returns nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void logcall(JNIEnv *env, const char *name, jstring a, jstring b, const char *num) {
    char buf[2048];
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    if (num) {
        snprintf(buf, sizeof buf, "%s(%s)", name, num);
    } else if (sb) {
        snprintf(buf, sizeof buf, "%s(%s,%s)", name, sa ? sa : "null", sb);
    } else if (sa) {
        snprintf(buf, sizeof buf, "%s(%s)", name, sa);
    } else {
        snprintf(buf, sizeof buf, "%s()", name);
    }
    if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);
    fprintf(stderr, "grobot-native: %s\n", buf);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log) {
        jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
        if (i) {
            (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "grobot-native"), (*env)->NewStringUTF(env, buf));
        }
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_urlCallback(JNIEnv *env, jobject self, jstring url) {
    logcall(env, "urlCallback", url, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_startRecord(JNIEnv *env, jobject self) {
    logcall(env, "startRecord", NULL, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_stopRecord(JNIEnv *env, jobject self, jint ret) {
    char num[16];
    snprintf(num, sizeof num, "%d", (int) ret);
    logcall(env, "stopRecord", NULL, NULL, num);
}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_onGRobotClose(JNIEnv *env, jobject self) {
    logcall(env, "onGRobotClose", NULL, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_grobot_jni_JNIManager_onGRobotShow(JNIEnv *env, jobject self) {
    logcall(env, "onGRobotShow", NULL, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_up_nbsdk_jni_JNIManager_reportClose(JNIEnv *env, jclass cls) {
    logcall(env, "reportClose", NULL, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_up_nbsdk_jni_JNIManager_openActionResult(JNIEnv *env, jclass cls, jstring code, jstring data) {
    logcall(env, "openActionResult", code, data, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_up_nbsdk_jni_JNIManager_reportEvent(JNIEnv *env, jclass cls, jstring name, jstring params) {
    logcall(env, "reportEvent", name, params, NULL);
}
