/*
 * Records the terms agreement flag and finishes: at once when the popup setting is off, otherwise
 * after the user taps agree in a non-cancelable dialog. Cancel finishes without writing anything,
 * so any earlier agreement stays and no new one is stored. The flag is stored as boolean true in
 * the ExcludedAppStore prefs file.
 */
package com.eltetec.offerwall.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.eltetec.offerwall.EltetecOfferwall;
import com.eltetec.offerwall.common.prefs.ExcludedAppStore;

import unnamed.ResourceUtil;

/**
 * Asks the user to agree to the offerwall terms and stores the answer the list reads
 * ("offerwall_terms_agree_key"). Without the popup the host has agreed for the user.
 */
public class EltetecPermissionActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The singleton flag is false until setShowPermissionPopup(true) is called, so by default
        // no dialog is ever shown.
        if (!EltetecOfferwall.getInstance().isShowPermissionPopup()) {
            agree();
            return;
        }
        // Non-cancelable, so back presses and outside taps cannot close it; the activity stays
        // open behind it until a button is pressed.
        new AlertDialog.Builder(this)
                .setTitle(string("eltetec_terms_title"))
                .setMessage(string("eltetec_terms_message"))
                .setCancelable(false)
                .setPositiveButton(string("eltetec_terms_agree"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        agree();
                    }
                })
                .setNegativeButton(string("eltetec_offerwall_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    private void agree() {
        // apply writes to disk later, but the in-memory value is visible at once, so a screen
        // resumed right after finish reads true.
        ExcludedAppStore.getInstance().putBoolean(this, "offerwall_terms_agree_key", true);
        finish();
    }

    private String string(String name) {
        return ResourceUtil.getString(this, getResources(), name, "string", this);
    }
}
