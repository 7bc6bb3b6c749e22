/* Stand-in for the Hippy page renderer's module provider (outside code). */
package com.tencent.mtt.hippy.common;

public interface Provider<T> {
    T get();
}
