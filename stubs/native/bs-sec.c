/*
 * Stand-in for libbs-sec, the native part of com.tencent.bs.network.sec.SecNative.
 * It keeps the app key and the tickets, and packs requests through SecNative's own Java helpers:
 * body = zip(jce2bytes(request)), the head's ticket = the current ST. There is NO cipher: the real
 * library's encryption is unknown, so the body is only compressed.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char *app_key, *app_secret, *ticket_st, *ticket_skey;

static void keep(JNIEnv *env, char **dst, jstring s) {
    free(*dst);
    *dst = NULL;
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        *dst = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

static void set_string(JNIEnv *env, jobject obj, const char *field, const char *value) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "Ljava/lang/String;");
    if (f == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jstring s = (*env)->NewStringUTF(env, value ? value : "");
    (*env)->SetObjectField(env, obj, f, s);
}

JNIEXPORT void JNICALL Java_com_tencent_bs_network_sec_SecNative_init(JNIEnv *env, jobject thiz, jstring key, jstring secret) {
    keep(env, &app_key, key);
    keep(env, &app_secret, secret);
}

/* Fills the init/auth request's appKey and timestamp. */
JNIEXPORT void JNICALL Java_com_tencent_bs_network_sec_SecNative_encryptAuthReq(JNIEnv *env, jobject thiz, jobject ctx,
        jobject req, jint rand_num, jlong time) {
    if (req == NULL) {
        return;
    }
    set_string(env, req, "appKey", app_key);
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, req), "timestamp", "J");
    if (f == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->SetLongField(env, req, f, time);
}

/* pkgReq.body = zip(jce2bytes(request)); pkgReq.head.ticket = ST. 0 on success, -1 otherwise. */
JNIEXPORT jint JNICALL Java_com_tencent_bs_network_sec_SecNative_encryptRequest(JNIEnv *env, jobject thiz, jobject request,
        jobject pkg_req) {
    if (request == NULL || pkg_req == NULL) {
        return -1;
    }
    jclass sec = (*env)->GetObjectClass(env, thiz);
    jmethodID jce2bytes = (*env)->GetMethodID(env, sec, "jce2bytes", "(Lcom/qq/taf/jce/JceStruct;)[B");
    jmethodID zip = (*env)->GetMethodID(env, sec, "zip", "([B)[B");
    jobject plain = (*env)->CallObjectMethod(env, thiz, jce2bytes, request);
    if ((*env)->ExceptionCheck(env) || plain == NULL) {
        return -1;
    }
    jobject body = (*env)->CallObjectMethod(env, thiz, zip, plain);
    if ((*env)->ExceptionCheck(env) || body == NULL) {
        return -1;
    }
    jclass pkg = (*env)->GetObjectClass(env, pkg_req);
    (*env)->SetObjectField(env, pkg_req, (*env)->GetFieldID(env, pkg, "body", "[B"), body);
    jobject head = (*env)->GetObjectField(env, pkg_req,
            (*env)->GetFieldID(env, pkg, "head", "Lcom/tencent/bs/network/jce/PkgReqHead;"));
    if (head != NULL) {
        set_string(env, head, "ticket", ticket_st);
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_tencent_bs_network_sec_SecNative_update(JNIEnv *env, jobject thiz, jstring st, jstring skey) {
    keep(env, &ticket_st, st);
    keep(env, &ticket_skey, skey);
}

JNIEXPORT void JNICALL Java_com_tencent_bs_network_sec_SecNative_clearTicket(JNIEnv *env, jobject thiz) {
    free(ticket_st);
    free(ticket_skey);
    ticket_st = ticket_skey = NULL;
}
