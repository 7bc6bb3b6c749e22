/*
 * Builds and shows a full-screen confirmation dialog from the permissions_confirm layout, and
 * keeps the dialog, confirm button and embedded web view in static fields so the anonymous
 * listeners can reach them. Confirming dismisses the dialog, which hands control back through the
 * caller's dismiss listener, while cancelling ends the process. The description's HTML links are
 * wired to the embedded web container through LinkSpanHelper, and both the back view and the Back
 * key hide that container rather than closing the dialog.
 */
package com.tencent.tmgp.wec;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

class PermissionDialog {
    /**
     * Set by show before any listener can run; the confirm listener dismisses through this field,
     * so reset must only be called after the dialog is gone.
     */
    static Dialog dialog = null;
    static Button confirmButton = null;
    static WebView webView = null;
    static View webContainer = null;

    static void reset() {
        dialog = null;
        confirmButton = null;
        webView = null;
        webContainer = null;
    }

    static void show(final Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // With cancelable off, neither Back nor an outside touch closes the dialog, so confirm and
        // cancel are the only ways out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.permissions_confirm);
        // The caller's listener is the single continuation point after the user confirms.
        dialog.setOnDismissListener(onDismissListener);

        PermissionDialog.dialog = dialog;

        webContainer = dialog.findViewById(R.id.web);
        webView = (WebView)webContainer.findViewById(R.id.webView);

        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "VersionUpdate/WeCFont_Small.ttf");
        TextView title = dialog.findViewById(R.id.title);
        title.setTypeface(typeface);

        confirmButton = dialog.findViewById(R.id.confirmBtnView);
        confirmButton.setTypeface(typeface);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionDialog.dialog.dismiss();
            }
        });

        Button cancelButton = dialog.findViewById(R.id.cancelBtnView);
        cancelButton.setTypeface(typeface);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel ends the whole process at once; System.exit is reached only if
                // killProcess has not already terminated it.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });

        TextView desc = dialog.findViewById(R.id.DescTextView);
        String descHtml = activity.getResources().getString(R.string.PolicyDescDeclineConfirm);
        // The container and web view are passed along so that links in the HTML description can
        // use them.
        LinkSpanHelper.setHtmlWithLinks(desc, descHtml, webContainer, webView);

        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webContainer.setVisibility(View.GONE);
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // WebView显示时，back事件改为隐藏WebView
                if (keyCode == KeyEvent.KEYCODE_BACK && PermissionDialog.webView.getVisibility() == View.VISIBLE) {
                    // Returning true consumes Back here, so it only closes the web view and the
                    // dialog stays up.
                    webContainer.setVisibility(View.GONE);
                    return true;
                }
                // Other keys fall through to default handling, which cannot dismiss this
                // non-cancelable dialog.
                return false;
            }
        });

        dialog.show();
    }
}
