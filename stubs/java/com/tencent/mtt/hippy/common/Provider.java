/* Stand-in for the Hippy page renderer's module provider (outside code, DESIGN.md). */
package com.tencent.mtt.hippy.common;

public interface Provider<T> {
    T get();
}
