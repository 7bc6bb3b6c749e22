/*
 * getContext always returns null, so callers must handle null rather than use the result.
 */
package com.tencent.bs.network.codec;

import javax.net.ssl.SSLContext;

/** The TLS context of the protocol connection; null keeps the platform's default one and its trust store. */
public class SslContextFactory {
    public static SSLContext getContext() {
        return null;
    }
}
