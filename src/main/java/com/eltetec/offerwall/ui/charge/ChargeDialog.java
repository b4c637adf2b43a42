/*
 * Shows a full-screen, untitled popup that asks the user to confirm a charge and reports the
 * choice to a ChargeCallback. onCreate loads a layout found by name at runtime, stretches the
 * window to the display size with a transparent background, and wires the cancel and confirm
 * views. Each button first dismisses the popup, then calls onNegative or onPositive if a callback
 * was given. A back-press cancel closes it without calling either method.
 */
package com.eltetec.offerwall.ui.charge;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltetec.offerwall.common.ClickListener;
import com.eltetec.offerwall.common.dialog.listener.ChargeCallback;
import com.eltetec.offerwall.common.log.AppLog;

public class ChargeDialog extends Dialog {

    private static final String TAG = ChargeDialog.class.getSimpleName();
    /**
     * May be null; both click handlers check it before calling.
     */
    private ChargeCallback listener;

    public ChargeDialog(Context context, ChargeCallback callback) {
        super(context);
        listener = callback;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and view ids are looked up by name in the host app's package, so a name
        // missing there gives 0 and setContentView or the later findViewById calls fail.
        setContentView(getContext().getResources().getIdentifier(
            "layout_eltetec_offerwall_charge_popup", "layout",
            getContext().getPackageName()));

        if (getWindow() != null && getWindow().getWindowManager() != null) {
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            AppLog.debug(TAG, "screen width=" + size.x + ", height=" + size.y);

            // A transparent background on a window as large as the display leaves all visible
            // background to the layout itself.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(size.x, size.y);
        }

        setCancelable(true);
        TextView cancel =
            (TextView) findViewById(getContext().getResources().getIdentifier(
                "text_eltetec_charge_cancel", "id", getContext().getPackageName()));
        cancel.setOnClickListener(new ClickListener() {

            @Override public void onViewClick(View v) {
                AppLog.info(TAG, "negative");
                // Dismiss runs before the callback, so the popup is gone whatever the callback
                // then does, including when it opens more UI.
                ChargeDialog.this.dismiss();
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });

        TextView confirm =
            (TextView) findViewById(getContext().getResources().getIdentifier(
                "text_eltetec_charge_confirm", "id", getContext().getPackageName()));
        confirm.setOnClickListener(new ClickListener() {
            @Override public void onViewClick(View v) {
                ChargeDialog.this.dismiss();
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
    }

    @Override public void show() {
        super.show();
    }
}
