/*
 * Stand-in for libtransceiver, the network probe tool's native pings.
 * runPing sends real ICMP echo requests on a raw socket (root or CAP_NET_RAW; else an
 * ICMP datagram socket where the system allows one), resolving host names, and answers
 * "rtt;rtt;" in ms, one entry per reply, lost ones left out; "" when the host does not resolve or
 * no socket can be had. The other natives of NativeManager are left out: nothing in the app calls them.
 */
#include <jni.h>
#include <netdb.h>
#include <netinet/in.h>
#include <poll.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

static unsigned int ping_counter;

static long now_us(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000000L + ts.tv_nsec / 1000;
}

static uint16_t checksum(const uint8_t *p, size_t n) {
    uint32_t sum = 0;
    uint16_t w;
    for (; n > 1; p += 2, n -= 2) {
        memcpy(&w, p, 2);
        sum += w;
    }
    if (n) {
        w = 0;
        memcpy(&w, p, 1);
        sum += w;
    }
    while (sum >> 16) {
        sum = (sum & 0xffff) + (sum >> 16);
    }
    return (uint16_t) ~sum;
}

/* Waits for the echo reply of id/seq until deadline (us); returns 1 when it came. */
static int wait_reply(int fd, int v6, int raw, uint16_t id, uint16_t seq, long deadline) {
    uint8_t buf[65536];
    long left;
    while ((left = deadline - now_us()) > 0) {
        struct pollfd pfd = {fd, POLLIN, 0};
        if (poll(&pfd, 1, (int) ((left + 999) / 1000)) <= 0) {
            return 0;
        }
        ssize_t n = recv(fd, buf, sizeof buf, 0);
        size_t off = (!v6 && raw && n > 0) ? (size_t) (buf[0] & 0x0f) * 4 : 0;
        if (n < (ssize_t) (off + 8)) {
            continue;
        }
        uint8_t *icmp = buf + off;
        uint16_t rid, rseq;
        memcpy(&rid, icmp + 4, 2);
        memcpy(&rseq, icmp + 6, 2);
        if (icmp[0] == (v6 ? 129 : 0) && (!raw || rid == htons(id)) && rseq == htons(seq)) {
            return 1;
        }
    }
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_tencent_gcloud_transceivertool_cpp_NativeManager_runPing(
        JNIEnv *env, jobject thiz, jint type, jstring ip, jbyteArray data, jint count, jint sleepTime, jint timeout) {
    char out[8192] = "";
    const char *host = (*env)->GetStringUTFChars(env, ip, NULL);
    struct addrinfo hints, *ai = NULL;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = type == 0 ? AF_INET : AF_UNSPEC;
    int rc = getaddrinfo(host, NULL, &hints, &ai);
    (*env)->ReleaseStringUTFChars(env, ip, host);
    if (rc != 0 || ai == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    int v6 = ai->ai_family == AF_INET6;
    int proto = v6 ? IPPROTO_ICMPV6 : IPPROTO_ICMP;
    int raw = 1;
    int fd = socket(ai->ai_family, SOCK_RAW, proto);
    if (fd < 0) {
        raw = 0;
        fd = socket(ai->ai_family, SOCK_DGRAM, proto);
    }
    if (fd < 0) {
        freeaddrinfo(ai);
        return (*env)->NewStringUTF(env, "");
    }
    jsize len = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    if (len > 65000) {
        len = 65000;
    }
    uint8_t pkt[8 + 65000];
    if (len > 0) {
        (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) (pkt + 8));
    }
    uint16_t id = (uint16_t) (getpid() + __sync_fetch_and_add(&ping_counter, 1));
    size_t used = 0;
    for (int i = 0; i < count; i++) {
        uint16_t nid = htons(id), nseq = htons((uint16_t) i);
        pkt[0] = v6 ? 128 : 8;
        pkt[1] = 0;
        memset(pkt + 2, 0, 2);
        memcpy(pkt + 4, &nid, 2);
        memcpy(pkt + 6, &nseq, 2);
        if (!v6) {
            uint16_t sum = checksum(pkt, 8 + len);
            memcpy(pkt + 2, &sum, 2);
        }
        long begin = now_us();
        if (sendto(fd, pkt, 8 + len, 0, ai->ai_addr, ai->ai_addrlen) >= 0
                && wait_reply(fd, v6, raw, id, (uint16_t) i, begin + timeout * 1000L)) {
            long rtt = now_us() - begin;
            if (used + 32 < sizeof out) {
                used += snprintf(out + used, sizeof out - used, "%ld.%03ld;", rtt / 1000, rtt % 1000);
            }
        }
        if (i + 1 < count && sleepTime > 0) {
            usleep(sleepTime * 1000);
        }
    }
    close(fd);
    freeaddrinfo(ai);
    return (*env)->NewStringUTF(env, out);
}
