/*
 * Base for clickable text spans that draw in the paint's link color with no underline; subclasses
 * supply onClick.
 */
package com.tencent.tmgp.wec;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

abstract class NoUnderlineLinkSpan extends ClickableSpan {
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
