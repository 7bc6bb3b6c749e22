/*
 * Shows a full-screen policy dialog whose description links open an embedded web panel. The
 * dialog, WebView, container and cancel button are kept in static fields so the listeners can
 * reach them. Cancel dismisses, which fires the caller's dismiss listener. Confirm clears that
 * listener, dismisses, and shows PermissionDialog; when that closes, it resets PermissionDialog
 * and shows this dialog again with the same listener. The back button and the back key hide the
 * web panel, and reset clears the static references.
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

class PolicyDialog {
    static Dialog dialog;
    static WebView webView;
    static View webContainer;
    static Button cancelButton;


    static void reset() {
        dialog = null;
        webView = null;
        webContainer = null;
        cancelButton = null;
    }

    static void show(final Activity activity, DialogInterface.OnDismissListener listener) {
        final Dialog dialogLocal = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Back key and outside taps never close the dialog, so the buttons are the only way out.
        dialogLocal.setCancelable(false);
        dialogLocal.setContentView(R.layout.permissions);
        dialogLocal.setOnDismissListener(listener);

        dialog = dialogLocal;

        // These must be assigned before setHtmlWithLinks runs, since the link spans capture
        // webContainer and webView.
        webContainer = dialogLocal.findViewById(R.id.web);
        webView = webContainer.findViewById(R.id.webView);

        // The font is loaded from the app assets on every show and applied to the title and both
        // buttons.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "VersionUpdate/WeCFont_Small.ttf");
        TextView textView = dialogLocal.findViewById(R.id.title);
        textView.setTypeface(typeface);

        cancelButton = dialogLocal.findViewById(R.id.cancelBtnView);
        cancelButton.setTypeface(typeface);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static field, so it dismisses whichever dialog show stored most
                // recently.
                dialog.dismiss();
            }
        });

        Button confirmationButton = dialogLocal.findViewById(R.id.confirmBtnView);
        confirmationButton.setTypeface(typeface);
        confirmationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the listener keeps the caller's callback from firing during the
                // hand-off to the permission step; the same listener is passed again when this
                // dialog is reopened.
                dialog.setOnDismissListener(null);
                dialog.dismiss();

                PermissionDialog.show(activity, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PermissionDialog.reset();
                        PolicyDialog.show(activity, listener);
                    }
                });
            }
        });

        TextView desc = dialogLocal.findViewById(R.id.DescTextView);
        LinkSpanHelper.setHtmlWithLinks(desc,activity.getResources().getString(R.string.PolicyDesc), webContainer, webView);

        View backBtnView = dialogLocal.findViewById(R.id.back);
        backBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webContainer.setVisibility(View.GONE);
            }
        });


        dialogLocal.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back only hides the web panel while the WebView is visible; otherwise false
                    // is returned, and with the dialog non-cancelable that press has no effect.
                    if (webView.getVisibility() == View.VISIBLE) {
                        webContainer.setVisibility(View.GONE);
                        return true;
                    }
                }
                return false;
            }
        });


        dialogLocal.show();
    }
}
