/*
 * Stand-in for libapollo, the Apollo engine: the lifecycle calls of
 * com.elriren.apollo.Apollo, each logged through android.util.Log (tag "libapollo").
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (!log) { (*env)->ExceptionClear(env); fprintf(stderr, "libapollo: %s\n", msg); return; }
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "libapollo"), (*env)->NewStringUTF(env, msg));
}

#define A(name) Java_com_elriren_apollo_Apollo_##name
JNIEXPORT void JNICALL A(Initialize)(JNIEnv *e, jobject o, jobject activity) { say(e, "Apollo.Initialize"); }
JNIEXPORT void JNICALL A(OnStart)(JNIEnv *e, jobject o) { say(e, "Apollo.OnStart"); }
JNIEXPORT void JNICALL A(OnResume)(JNIEnv *e, jobject o) { say(e, "Apollo.OnResume"); }
JNIEXPORT void JNICALL A(OnPause)(JNIEnv *e, jobject o) { say(e, "Apollo.OnPause"); }
JNIEXPORT void JNICALL A(OnStop)(JNIEnv *e, jobject o) { say(e, "Apollo.OnStop"); }
JNIEXPORT void JNICALL A(OnDestroy)(JNIEnv *e, jobject o) { say(e, "Apollo.OnDestroy"); }
JNIEXPORT void JNICALL A(OnRestart)(JNIEnv *e, jobject o) { say(e, "Apollo.OnRestart"); }
JNIEXPORT void JNICALL A(OnActivityResult)(JNIEnv *e, jobject o, jint req, jint res, jobject data) {
    char msg[80];
    snprintf(msg, sizeof msg, "Apollo.OnActivityResult(%d, %d)", (int) req, (int) res);
    say(e, msg);
}
