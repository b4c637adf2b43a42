/*
 * Drives the charge screen. createView inflates the layout and bindViews wires its views, then
 * starts loading the user's info. All network work goes through Loader objects that report to one
 * shared loaderCallback, which closes any progress dialog and then updates userInfo and the labels
 * or shows an error toast. userInfo stays null until the first successful load, and both the
 * amount watcher and validateAmount depend on it. The confirm button opens a ChargeDialog; only a
 * positive choice validates the typed amount and starts a charge, whose result updates the balance
 * and may open a barcode link.
 */
package com.eltetec.offerwall.ui.charge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.offerwall.EltetecOfferwall;
import com.eltetec.offerwall.common.ClickListener;
import com.eltetec.offerwall.common.dialog.listener.ChargeCallback;
import com.eltetec.offerwall.common.dialog.progress.ProgressDialog;
import com.eltetec.offerwall.common.error.ErrorMessageResolver;
import com.eltetec.offerwall.common.log.AppLog;
import com.eltetec.offerwall.model.charge.ChargeResult;
import com.eltetec.offerwall.model.charge.UserInfo;
import com.eltetec.offerwall.model.config.ChargeConfig;
import com.eltetec.offerwall.ui.history.EltetecHistoryActivity;
import com.eltetec.offerwall.utils.loader.Loader;

import java.text.DecimalFormat;

public class ChargePresenter {

    private static final String TAG = ChargePresenter.class.getSimpleName();

    /**
     * Used for resources, toasts and starting activities; showProgress also casts it to Activity.
     */
    private Context context;
    private ChargeConfig config;
    private TextView usernameView;
    private TextView totalPointView;
    private TextView pointView;
    private TextView warningView1;
    private TextView warningView2;
    private EditText amountInput;

    /**
     * Null until onUserInfoLoaded delivers a non-null info; a charge result later overwrites its
     * point with the new balance.
     */
    private UserInfo userInfo;
    private ProgressDialog progressDialog;

    /**
     * Suffix that formatPoint appends; "P" until loaded user info supplies its own unit.
     */
    private String pointUnit;

    public ChargePresenter(Context context, ChargeConfig config) {
        this.context = context;
        this.config = config;
        this.pointUnit = "P";
    }

    /**
     * Must run before any update method, since those write to the views assigned here;
     * loadUserInfo is started last so callbacks find every view bound.
     */
    private void bindViews(View parent) {
        usernameView = (TextView) parent.findViewById(context.getResources().getIdentifier("text_eltetec_charge_id", "id", context.getPackageName()));
        totalPointView = (TextView) parent.findViewById(context.getResources().getIdentifier("text_eltetec_charge_total_point", "id", context.getPackageName()));
        pointView = (TextView) parent.findViewById(context.getResources().getIdentifier("text_eltetec_charge_point", "id", context.getPackageName()));
        pointView.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("tmonet_color", "color", context.getPackageName())));
        warningView1 = (TextView) parent.findViewById(context.getResources().getIdentifier("text_eltetec_charge_warning1", "id", context.getPackageName()));
        warningView2 = (TextView) parent.findViewById(context.getResources().getIdentifier("text_eltetec_charge_warning2", "id", context.getPackageName()));
        amountInput = (EditText) parent.findViewById(context.getResources().getIdentifier("edit_eltetec_charge", "id", context.getPackageName()));
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing is ignored until user info has loaded, because the label needs a total.
                if (userInfo == null) {
                    return;
                }

                if (s == null || TextUtils.isEmpty(s.toString())) {
                    amountInput.getText().clear();
                    updatePointState(userInfo.getPoint(), 0);
                } else {
                    int pointToUse = 0;
                    // Text that fails to parse, such as a value beyond int range, leaves
                    // pointToUse at 0, so the label shows 0 used without a toast.
                    try {
                        pointToUse = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Caps the live preview: 90001 shows the maximum toast, clears the field and
                    // resets the label to 0 used, while 90000 is still shown. The clear re-enters
                    // this watcher with empty text, which resets the label once more.
                    if (pointToUse > 90000) {
                        Toast.makeText(context, context.getString(context.getResources().getIdentifier("eltetec_offerwall_tmonet_charge_maximum_error", "string", context.getPackageName())), Toast.LENGTH_SHORT).show();
                        amountInput.getText().clear();
                        updatePointState(userInfo.getPoint(), 0);
                    } else {
                        updatePointState(userInfo.getPoint(), pointToUse);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        TextView pointBtn = (TextView) parent.findViewById(context.getResources().getIdentifier("text_eltetec_point_history", "id", context.getPackageName()));
        pointBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Intent intent = new Intent(context, EltetecHistoryActivity.class);
                // Both history buttons pass the user info held by the EltetecOfferwall singleton
                // rather than this presenter's userInfo, and differ only in the isPoint flag.
                intent.putExtra("userInfo", EltetecOfferwall.getInstance().getUserInfo());
                intent.putExtra("isPoint", true);
                context.startActivity(intent);
            }
        });

        //내 금액 충전내역
        TextView chargeBtn = (TextView) parent.findViewById(context.getResources().getIdentifier("text_eltetec_charge_history", "id", context.getPackageName()));
        chargeBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Intent intent = new Intent(context, EltetecHistoryActivity.class);
                intent.putExtra("userInfo", EltetecOfferwall.getInstance().getUserInfo());
                intent.putExtra("isPoint", false);
                context.startActivity(intent);
            }
        });

        //충전확인버튼
        TextView confirmBtn = (TextView) parent.findViewById(context.getResources().getIdentifier("text_eltetec_charge_confirm", "id", context.getPackageName()));
        confirmBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                AppLog.info(TAG, "charge confirm");
                hideKeyboard();
                new ChargeDialog(context, new ChargeCallback() {
                    @Override
                    public void onPositive() {
                        AppLog.info(TAG, "onPositive");
                        // The amount is read and checked only after the user confirms; -1 means a
                        // toast was already shown and no request is sent.
                        int amount = validateAmount();
                        if (amount > -1) {
                            startCharge(amount);
                        }
                    }

                    @Override
                    public void onNegative() {
                        AppLog.info(TAG, "onNegative");
                    }
                }).show();
            }
        });

        // This first load skips showProgress, unlike refresh, so no progress dialog appears for
        // it.
        loadUserInfo();
    }

    /**
     * Groups thousands and appends the unit: 12345 with unit P gives "12,345P" in a locale whose
     * grouping separator is a comma.
     */
    private String formatPoint(int point) {
        DecimalFormat formatter = new DecimalFormat("#,##0");
        return formatter.format(point) + pointUnit;
    }

    /**
     * A null info is ignored, leaving earlier values and labels as they were. The unit is stored
     * before any formatting so the labels already use it.
     */
    private void updateUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }

        this.userInfo = userInfo;
        this.pointUnit = userInfo.getPointUnit();

        usernameView.setText(String.format(context.getString(context.getResources().getIdentifier("eltetec_offerwall_tmonet_charge_username", "string", context.getPackageName())), userInfo.getUserName()));
        String total = formatPoint(userInfo.getPoint());
        totalPointView.setText(total);
        updatePointState(userInfo.getPoint(), 0);
        warningView1.setText(userInfo.getWarning1());
        warningView2.setText(userInfo.getWarning2());
    }

    /**
     * The label's format string gets the used amount first and the total second; total 5000 and
     * use 1500 pass "1,500P" then "5,000P".
     */
    private void updatePointState(int total, int pointToUse) {
        String totalStr = formatPoint(total);
        String useStr = formatPoint(pointToUse);
        AppLog.info(TAG, "updatePointState : total=" + totalStr + ", use=" + useStr);
        pointView.setText(String.format(context.getString(context.getResources().getIdentifier("eltetec_offerwall_tmonet_point", "string", context.getPackageName())), useStr, totalStr));
    }

    /**
     * Returns the amount to charge, or -1 after a toast. Accepted values are at least 1000, a
     * multiple of 100 and no more than the current points; before user info has loaded no amount
     * passes. For 5000 points: 1500 passes, 1550 and 900 fail, and 6000 fails.
     */
    private int validateAmount() {
        String input = amountInput.getText().toString();
        if (!TextUtils.isEmpty(input)) {
            int amount = 0;
            try {
                amount = Integer.parseInt(input);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(context,context.getString(context.getResources().getIdentifier("eltetec_offerwall_tmonet_charge_invalide_point_error", "string", context.getPackageName())),Toast.LENGTH_SHORT).show();
                return -1;
            }
            // Checks run in order, so 950 gets the minimum message rather than the unit one, and
            // only an amount passing both is compared with the balance.
            if (amount < 1000) {//최소충전금액 체크
                Toast.makeText(
                    context,
                    context.getString(context.getResources().getIdentifier(
                        "eltetec_offerwall_tmonet_charge_minimum_error", "string", context.getPackageName())),
                    Toast.LENGTH_SHORT).show();
                return -1;
            } else if ((amount % 100) > 0) { //최소금액 단위 체크
                Toast.makeText(
                    context,
                    context.getString(context.getResources().getIdentifier(
                        "eltetec_offerwall_tmonet_charge_invalide_unit", "string", context.getPackageName())),
                    Toast.LENGTH_SHORT).show();
                return -1;
            } else if (userInfo != null && amount <= userInfo.getPoint()) {
                return amount;
            } else {
                Toast.makeText(context, context.getString(context.getResources().getIdentifier("eltetec_offerwall_tmonet_charge_point_over", "string", context.getPackageName())), Toast.LENGTH_SHORT).show();
                return -1;
            }
        }

        // Empty input ends here and gets the same message as text that fails to parse.
        Toast.makeText(context,context.getString(context.getResources().getIdentifier("eltetec_offerwall_tmonet_charge_invalide_point_error", "string", context.getPackageName())),Toast.LENGTH_SHORT).show();
        return -1;
    }

    private void updateChargeResult(ChargeResult result) {
        // A missing result or empty barcode counts as no result: balance, field and labels stay
        // unchanged.
        if (result == null || TextUtils.isEmpty(result.getBarcode())) {
            return;
        }
        AppLog.debug(TAG, "updateChargeResult : barcode=" + result.getBarcode());
        // The result's point replaces the stored balance; the total label, input field and usage
        // label are then reset to match it.
        userInfo.setPoint(result.getPoint());
        totalPointView.setText(formatPoint(userInfo.getPoint()));
        amountInput.getText().clear();
        updatePointState(userInfo.getPoint(), 0);

        // a barcode given as a link is opened in a viewer
        String barcode = result.getBarcode();
        if (barcode.startsWith("https://")) {
            Intent intentWithUri = new Intent(Intent.ACTION_VIEW, Uri.parse(barcode));
            context.startActivity(intentWithUri);
        }
    }

    private void dismissProgress() {
        // With progress disabled there is nothing to dismiss. A null config or view info
        // counts as enabled.
        if (config != null && config.getViewInfo() != null && !config.getViewInfo().isProgressAllowed()) {
            return;
        }
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress() {
        // Same gate as dismissProgress, so with progress disabled neither method touches a dialog.
        if (config != null && config.getViewInfo() != null && !config.getViewInfo().isProgressAllowed()) {
            return;
        }
        try {
            // A non-Activity context throws on this cast and the catch skips the dialog; a
            // finishing activity also gets none.
            if (!((Activity) this.context).isFinishing()) {
                if (progressDialog == null) {
                    // One dialog is created lazily and reused by every later show and dismiss.
                    progressDialog = new ProgressDialog(this.context);
                }
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every Loader this presenter creates; each path dismisses progress first, so a
     * dialog from startCharge or refresh closes on success and on error.
     */
    private Loader.LoaderCallback loaderCallback = new Loader.LoaderCallback() {
        @Override
        public void onChargeCompleted(ChargeResult result) {
            dismissProgress();
            updateChargeResult(result);
        }

        @Override
        public void onUserInfoLoaded(UserInfo info) {
            dismissProgress();
            updateUserInfo(info);
        }

        @Override
        public void onError(int code, String msg) {
            dismissProgress();
            // Code and message are turned into display text by ErrorMessageResolver.
            String errorMessage = new ErrorMessageResolver(context).getMessage(code, msg);
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }
    };

    private void loadUserInfo() {
        // Each request builds a fresh Loader bound to the shared callback.
        new Loader(context, loaderCallback).requestUserInfo(config);
    }

    private void startCharge(int amount) {
        showProgress();
        new Loader(context, loaderCallback).requestCharge(config, amount);
    }

    public View createView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With no root, the view comes back unattached and the caller adds it to its own
        // hierarchy.
        View v = inflater.inflate( context.getResources().getIdentifier("layout_eltetec_offerwall_charge_for_tmonet",
                "layout", context.getPackageName()),
            null, false);
        bindViews(v);
        return v;
    }

    public void hideKeyboard() {
        // Does nothing before bindViews has assigned the input field.
        if (amountInput == null || context == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads user info behind a progress dialog that loaderCallback closes on success or error.
     */
    public void refresh() {
        showProgress();
        loadUserInfo();
    }
}
