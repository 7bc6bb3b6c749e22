/*
 * Turns an HTML string into TextView text whose links, instead of opening elsewhere, show a given
 * container view and load the link's URL into a given WebView. setHtmlWithLinks parses the HTML,
 * collects every URLSpan and passes each to replaceUrlSpan. That method lays a NoUnderlineLinkSpan
 * over the same range with the same flags and then drops the original span. The movement method is
 * set last so the new spans receive taps.
 */
package com.tencent.tmgp.wec;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

class LinkSpanHelper {
    // 工具方法：将HTML标签中的URLSpan替换为自定义WebView跳转逻辑
    public static void replaceUrlSpan(SpannableStringBuilder ssb, URLSpan span, final View webContainer, final WebView webView) {
        // 获取原始Span的位置和样式
        int start = ssb.getSpanStart(span);
        int end = ssb.getSpanEnd(span);
        int flags = ssb.getSpanFlags(span);

        // 创建自定义Span（处理点击的跳转逻辑）
        NoUnderlineLinkSpan customSpan = new NoUnderlineLinkSpan() {
            @Override
            public void onClick(View widget) {
                String url = span.getURL();
                // A null or empty URL makes the tap do nothing, so the web container keeps its
                // current visibility.
                if (url != null && !url.isEmpty()) {
                    // 显示WebView容器并加载页面
                    webContainer.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                }
            }
        };

        // 替换Span
        ssb.setSpan(customSpan, start, end, flags);
        // Removal comes after setSpan because start, end and flags had to be read while the span
        // was still attached; onClick still reads the URL from this detached span object.
        ssb.removeSpan(span); // 移除原始Span
    }

    // 设置带自定义Span的HTML文本
    public static void setHtmlWithLinks(TextView textView, String htmlText, final View webContainer, final WebView webView) {
        // 1. 解析HTML
        CharSequence spannable = Html.fromHtml(htmlText);

        // 2. 转换为SpannableStringBuilder以便修改
        SpannableStringBuilder builder = new SpannableStringBuilder(spannable);

        // 3. 获取所有URLSpan并替换
        URLSpan[] spans = builder.getSpans(0, spannable.length(), URLSpan.class);
        // getSpans returns an array built before the loop, so swapping spans inside the loop does
        // not change what is iterated.
        for (URLSpan span : spans) {
            replaceUrlSpan(builder, span, webContainer, webView);
        }

        // 4. 设置载体TextView
        textView.setText(builder);
        // 确保链接点击生效
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
