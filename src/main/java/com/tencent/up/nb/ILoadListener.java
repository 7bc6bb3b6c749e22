/*
 * Callback through which NBLoader reports the end of each load exactly once.
 */
package com.tencent.up.nb;

/**
 * Result of loading a page package: isSucc when the package is there; useNB false when the page
 * is to be opened as H5 instead.
 */
public interface ILoadListener {
    void onLoadResult(boolean isSucc, boolean useNB);
}
