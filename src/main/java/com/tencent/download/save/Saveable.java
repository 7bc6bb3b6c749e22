/*
 * Single save step that SaveThread calls repeatedly; false makes it pause before retrying.
 */
package com.tencent.download.save;

public interface Saveable {
    boolean save();
}
