/*
 * Static UI helpers: short toasts, one alert dialog builder, and a single shared progress dialog.
 * Most overloads forward to the eight-argument showDialog with a preset title, button texts and
 * cancelable flag. progressDialog is the only state: showProgress sets it and hideProgress
 * dismisses and clears it. Since all of these touch views, they must run on the main thread.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.rallator.trotpick.R;

/** Toasts, the app's alert dialog (layout dialog_alert) and its one progress dialog. DialogUtil is its second name. */
public class ToastUtil {
    private static Dialog progressDialog;

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void show(Context context, String message, boolean cancelable, View.OnClickListener okListener) {
        // No title, no cancel button and the default confirm text.
        showDialog(context, null, message, cancelable, null, null, null, okListener);
    }

    public static void show(Context context, String title, String message, boolean cancelable, String cancelText,
                            String okText, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        showDialog(context, title, message, cancelable, cancelText, okText, cancelListener, okListener);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showDialog(Context context, String message, boolean cancelable, View.OnClickListener okListener) {
        showDialog(context, null, message, cancelable, null, null, null, okListener);
    }

    public static void showDialog(Context context, String message, View.OnClickListener okListener) {
        // Not cancelable, so only the confirm button closes it; showAlert and showMessage with the
        // same arguments behave the same.
        showDialog(context, null, message, false, null, null, null, okListener);
    }

    public static void showDialog(Context context, String message, View.OnClickListener cancelListener,
                                  View.OnClickListener okListener) {
        // Only this shorthand adds a cancel button, labeled with the app's cancel string, and the
        // dialog cannot be closed by Back or an outside tap.
        showDialog(context, null, message, false, context.getString(R.string.str_dialog_cancel), null,
                cancelListener, okListener);
    }

    public static void showAlert(Context context, String message, View.OnClickListener okListener) {
        showDialog(context, null, message, false, null, null, null, okListener);
    }

    public static void showAlert(Context context, String message, boolean cancelable, View.OnClickListener okListener) {
        showDialog(context, null, message, cancelable, null, null, null, okListener);
    }

    public static void showConfirm(Context context, String message, View.OnClickListener cancelListener,
                                   View.OnClickListener okListener) {
        // Same as the three-argument showDialog with listeners: a cancel button, and not
        // cancelable.
        showDialog(context, message, cancelListener, okListener);
    }

    public static void showMessage(Context context, String message, View.OnClickListener okListener) {
        showDialog(context, null, message, false, null, null, null, okListener);
    }

    /** The cancel button shows only with a cancel text; each button dismisses, then calls its listener. */
    public static void showDialog(Context context, String title, String message, boolean cancelable, String cancelText,
                                  String okText, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        // Each call builds a new dialog and keeps no reference, so repeated calls stack several
        // dialogs.
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        // With false, Back and outside taps leave the dialog open, so only its buttons close it.
        dialog.setCancelable(cancelable);

        TextView titleView = dialog.findViewById(R.id.dialog_alert_text_title);
        titleView.setText(title);
        // A null or empty title hides the title row, as in every overload that passes null for the
        // title.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.dialog_alert_text_message)).setText(message);

        TextView cancel = dialog.findViewById(R.id.dialog_alert_btn_cancel);
        // Same rule for the cancel button: showDialog(context, message, okListener) passes a null
        // cancel text, so only the confirm button shows.
        cancel.setVisibility(TextUtils.isEmpty(cancelText) ? View.GONE : View.VISIBLE);
        cancel.setText(cancelText);
        cancel.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so a listener that opens another
            // dialog or finishes the activity finds this one already gone.
            dialog.dismiss();
            if (cancelListener != null) cancelListener.onClick(v);
        });

        TextView ok = dialog.findViewById(R.id.dialog_alert_btn_ok);
        // A null or empty okText falls back to the confirm string resource.
        ok.setText(TextUtils.isEmpty(okText) ? context.getString(R.string.str_dialog_confirm) : okText);
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            if (okListener != null) okListener.onClick(v);
        });
        dialog.show();
    }

    public static void showProgress(Activity activity) {
        // Skips only when a dialog is showing and its owner is this activity; a dialog showing for
        // another owner does not stop a new one from being built.
        if (progressDialog != null && progressDialog.isShowing() && progressDialog.getOwnerActivity() == activity) return;
        progressDialog = new Dialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        // Not cancelable, so Back does not close it and it stays until hideProgress.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        // Cleared even when the dialog is not showing, so the next showProgress always builds a
        // fresh one.
        progressDialog = null;
    }

    public static void showLoading(Activity activity) {
        showProgress(activity);
    }

    public static void hideLoading() {
        hideProgress();
    }
}
