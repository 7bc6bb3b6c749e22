/*
 * Stand-in for libTGPALib, the native side of com.tencent.kgvmp.TGPANative:
 * sets and reads thread affinity for real (sched_setaffinity/sched_getaffinity on the tid) and
 * derives the 66-character device ids from device data (android.os.Build fields and ANDROID_ID).
 * The ids are "<kind><source>" plus 64 hex digits of four seeded FNV-1a hashes: stable per device,
 * not the real library's algorithm (which is unknown).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <sched.h>
#include <stdio.h>
#include <string.h>
#include <stdint.h>
#include <unistd.h>

JNIEXPORT jboolean JNICALL Java_com_tencent_kgvmp_TGPANative_setThreadAffinity(
        JNIEnv *env, jclass cls, jint tid, jintArray cores, jint coreCount) {
    if (cores == NULL) return JNI_FALSE;
    jsize n = (*env)->GetArrayLength(env, cores);
    jint *values = (*env)->GetIntArrayElements(env, cores, NULL);
    cpu_set_t set;
    CPU_ZERO(&set);
    int count = 0;
    for (jsize i = 0; i < n; i++) {
        if (values[i] >= 0 && values[i] < coreCount && values[i] < CPU_SETSIZE) {
            CPU_SET(values[i], &set);
            count++;
        }
    }
    (*env)->ReleaseIntArrayElements(env, cores, values, JNI_ABORT);
    if (count == 0) return JNI_FALSE;
    return sched_setaffinity((pid_t) tid, sizeof(set), &set) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_tencent_kgvmp_TGPANative_getThreadAffinity(
        JNIEnv *env, jclass cls, jint tid, jint coreCount) {
    cpu_set_t set;
    CPU_ZERO(&set);
    if (sched_getaffinity((pid_t) tid, sizeof(set), &set) != 0) return -1;
    jlong mask = 0;
    for (int i = 0; i < coreCount && i < 63; i++) {
        if (CPU_ISSET(i, &set)) mask |= (jlong) 1 << i;
    }
    return mask;
}

static void clear(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

/* Copies a static String field of android.os.Build into buf ("" when unset). */
static void build_field(JNIEnv *env, const char *name, char *buf, size_t size) {
    buf[0] = 0;
    jclass build = (*env)->FindClass(env, "android/os/Build");
    if (build == NULL) { clear(env); return; }
    jfieldID id = (*env)->GetStaticFieldID(env, build, name, "Ljava/lang/String;");
    if (id == NULL) { clear(env); return; }
    jstring value = (jstring) (*env)->GetStaticObjectField(env, build, id);
    if (value == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

/* ANDROID_ID through Settings.Secure ("" when it can't be read). */
static void android_id(JNIEnv *env, jobject context, char *buf, size_t size) {
    buf[0] = 0;
    if (context == NULL) return;
    jclass ctx = (*env)->GetObjectClass(env, context);
    jmethodID getResolver = (*env)->GetMethodID(env, ctx, "getContentResolver", "()Landroid/content/ContentResolver;");
    if (getResolver == NULL) { clear(env); return; }
    jobject resolver = (*env)->CallObjectMethod(env, context, getResolver);
    if ((*env)->ExceptionCheck(env) || resolver == NULL) { clear(env); return; }
    jclass secure = (*env)->FindClass(env, "android/provider/Settings$Secure");
    if (secure == NULL) { clear(env); return; }
    jmethodID getString = (*env)->GetStaticMethodID(env, secure, "getString",
            "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String;");
    if (getString == NULL) { clear(env); return; }
    jstring key = (*env)->NewStringUTF(env, "android_id");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, secure, getString, resolver, key);
    if ((*env)->ExceptionCheck(env) || value == NULL) { clear(env); return; }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static uint64_t fnv1a(const char *s, uint64_t seed) {
    uint64_t h = 1469598103934665603ULL ^ seed;
    for (; *s; s++) {
        h ^= (unsigned char) *s;
        h *= 1099511628211ULL;
    }
    return h;
}

/* kind '1' UID, '2' XID; source '1' with ANDROID_ID, '2' from Build fields alone. */
static jstring device_id(JNIEnv *env, jobject context, char kind) {
    char brand[128], model[128], fingerprint[256], aid[128], data[768], id[67];
    build_field(env, "BRAND", brand, sizeof(brand));
    build_field(env, "MODEL", model, sizeof(model));
    build_field(env, "FINGERPRINT", fingerprint, sizeof(fingerprint));
    android_id(env, context, aid, sizeof(aid));
    snprintf(data, sizeof(data), "%c|%s|%s|%s|%s", kind, brand, model, fingerprint, aid);
    id[0] = kind;
    id[1] = aid[0] ? '1' : '2';
    for (int i = 0; i < 4; i++) {
        snprintf(id + 2 + i * 16, 17, "%016llx", (unsigned long long) fnv1a(data, (uint64_t) (i + 1) * 0x9E3779B97F4A7C15ULL));
    }
    return (*env)->NewStringUTF(env, id);
}

JNIEXPORT jstring JNICALL Java_com_tencent_kgvmp_TGPANative_yje(JNIEnv *env, jclass cls, jobject context) {
    return device_id(env, context, '1');
}

JNIEXPORT jstring JNICALL Java_com_tencent_kgvmp_TGPANative_zkf(JNIEnv *env, jclass cls, jobject context) {
    return device_id(env, context, '2');
}

/* 1 brand, 2 model, 3 fingerprint, 4 ANDROID_ID, 5 cpu count; else null. */
JNIEXPORT jstring JNICALL Java_com_tencent_kgvmp_TGPANative_goa(JNIEnv *env, jclass cls, jobject context, jint type) {
    char buf[256];
    switch (type) {
        case 1: build_field(env, "BRAND", buf, sizeof(buf)); break;
        case 2: build_field(env, "MODEL", buf, sizeof(buf)); break;
        case 3: build_field(env, "FINGERPRINT", buf, sizeof(buf)); break;
        case 4: android_id(env, context, buf, sizeof(buf)); break;
        case 5: snprintf(buf, sizeof(buf), "%ld", sysconf(_SC_NPROCESSORS_CONF)); break;
        default: return NULL;
    }
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_com_tencent_kgvmp_TGPANative_dbg(JNIEnv *env, jclass cls) {
    char buf[128];
    snprintf(buf, sizeof(buf), "TGPALib stand-in; cpus=%ld; pid=%d", sysconf(_SC_NPROCESSORS_CONF), (int) getpid());
    return (*env)->NewStringUTF(env, buf);
}
